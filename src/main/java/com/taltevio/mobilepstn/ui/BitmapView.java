/*
 * Handwriting pad view built on two 650×650 bitmaps. drawStroke plots lines as dots on the layer
 * bitmap, which onDraw paints over the image, and drawLine plots them with a thicker pen on a
 * source bitmap that is never shown. saveSignatureSegment crops a rectangle of the source bitmap,
 * fits it into a 70×70 cell of a 430×548 write bitmap at posX/posY and advances that cursor. undo
 * moves the cursor back and paints over the last cell. Both constructors call initBitmaps.
 */
package com.taltevio.mobilepstn.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.MiscUtils;

import java.io.ByteArrayOutputStream;

public class BitmapView extends ImageView {

	private Context context;
	private Bitmap layerBitmap; // 存放足印
	/**
	 * Write pad of saved glyphs, created on the first save. undo sets it to null when it becomes
	 * empty, so the next save starts a fresh one.
	 */
	public Bitmap writeBitmap;
	private Bitmap sourceBitmap; // 存放足印的模板
	private Paint activePaint; // 目前使用到的画笔
	Paint pencilPaint; // 铅笔画笔
	private Paint strokePaint; // 笔画画笔
	public Canvas maskCanvas; // 画布
	public Canvas layerCanvas; // 画布
	private Canvas writeCanvas; // 手写板画布
	private PaintFlagsDrawFilter drawFilter; // 去锯齿
	private static Bitmap placeHolder = Bitmap.createBitmap(1, 1,
			Bitmap.Config.RGB_565);
	private int layerWidth = 650; // 画布宽度
	private int layerHeight = 650; // 画布高度
	// 手写板上一个手写的位置
	public float posX = 0;
	public float posY = 0;
	/**
	 * Width used on the current write-pad row, 70 per glyph; at 420, which is six glyphs, the next
	 * save wraps to a new row.
	 */
	public int pixelCount = 0;

	// 这个是已经被裁剪过的手写数字
	Bitmap cropBitmap;

	public String text = "";

	public BitmapView(Context context) {
		super(context);
		this.context = context;
		initBitmaps();
		// A view made in code has no background, which is transparent already.
		if (this.getBackground() != null) {
			this.getBackground().setAlpha(0);// 设置为透明背景
		}

	}

	public BitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initBitmaps();
	}

	/**
	 * Stamps a plus of five points around (x, y) with the stroke paint and requests a redraw for
	 * each dot.
	 */
	private void drawDotOnLayer(float x, float y) {
		this.layerCanvas.drawPoint(x - 1, y, this.strokePaint);
		this.layerCanvas.drawPoint(x + 1, y, this.strokePaint);
		this.layerCanvas.drawPoint(x, y - 1, this.strokePaint);
		this.layerCanvas.drawPoint(x, y + 1, this.strokePaint);
		this.layerCanvas.drawPoint(x, y, this.strokePaint);
		invalidate();
	}

	/**
	 * Same stamp as drawDotOnLayer, but with the pencil paint on the hidden source bitmap.
	 */
	private void drawDotOnMask(float x, float y) {
		this.maskCanvas.drawPoint(x - 1, y, this.pencilPaint);
		this.maskCanvas.drawPoint(x + 1, y, this.pencilPaint);
		this.maskCanvas.drawPoint(x, y - 1, this.pencilPaint);
		this.maskCanvas.drawPoint(x, y + 1, this.pencilPaint);
		this.maskCanvas.drawPoint(x, y, this.pencilPaint);
		invalidate();
	}

	/**
	 * Arguments are the right, left, bottom and top of the glyph's box on the source bitmap. The
	 * write bitmap is returned whether or not the glyph fit.
	 */
	public final Bitmap saveSignatureSegment(int r, int l, int b, int t) {
		// 创建一个手写板画布
		if (writeBitmap == null) {
			writeBitmap = Bitmap.createBitmap(430, 548, Bitmap.Config.ARGB_8888);
			writeBitmap.eraseColor(Color.argb(100, 237, 237, 237)); // 设置透明
		}
		int width = r - l;
		int height = b - t;
		// 对裁剪下来的手写数字重新设定许许的宽、高
		if (width <= 50) {
			int tempL = l - (50 - width) / 2;
			l = tempL < 0 ? 0 : tempL;
			width = 75;
		}
		if (height <= 50) {
			int tempT = t - (50 - height) / 2;
			t = tempT < 0 ? 0 : tempT;
			height = 75;
		}

		// 把手写的原图裁剪缩小
		int shiftL = l - 4;
		l = shiftL > 0 ? shiftL : l;
		int shiftT = t - 4;
		t = shiftT > 0 ? shiftT : t;
		int newWidth = ((r == 430) || (l == 0)) ? width : width + 10;
		int newHeight = ((b == 548) || (t == 0)) ? height : height + 10;
		cropBitmap = Bitmap.createBitmap(sourceBitmap, l, t, newWidth,
				newHeight);
		// 计算图片的缩放比例
		int bitWidth = cropBitmap.getWidth();
		int bitHeight = cropBitmap.getHeight();
		float scaleW = (float) 70 / bitWidth; // 裁剪后宽缩放比例
		float scaleH = (float) 70 / bitHeight; // 裁剪后长缩放比例

		// 按较小的比例等比缩放，并计算在缩略图中的偏移
		Matrix matrix = new Matrix();
		float px = 0f;
		float py = 0f;
		// scaleH > scaleW means the crop is wider than tall, so width sets the scale and the glyph
		// is bottom-aligned. Otherwise height sets it and the glyph is centred across: an 85×140
		// crop scales by 0.5 to 42.5 wide, and px = (int) 27.5 / 2 = 13.
		if (scaleH > scaleW) {
			matrix.postScale(scaleW, scaleW);
			py = 70 - scaleW * bitHeight;
			py = (int) py;
		} else {
			matrix.postScale(scaleH, scaleH);
			px = 70 - scaleH * bitWidth;
			px = (int) px / 2;
		}
		Bitmap newBitmap = Bitmap.createBitmap(cropBitmap, 0, 0, bitWidth,
				bitHeight, matrix, true);
		Bitmap thumbnailBitmap = Bitmap.createBitmap(70, 70,
				Bitmap.Config.ARGB_8888);// 创建70×70的缩略图
		PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);// 过滤器 //抗锯齿
		Canvas canvas = new Canvas(thumbnailBitmap);
		canvas.setDrawFilter(drawFilter);
		Paint paint = new Paint();
		paint.setFilterBitmap(true); // 设置抗锯齿
		canvas.drawBitmap(newBitmap, px, py, paint);
		// 释放缩放后的图片所占空间
		if (!newBitmap.isRecycled()) {
			newBitmap.recycle();
			System.gc();
		}
		// 将手写板图片放入到手写板画布上
		cropBitmap = thumbnailBitmap;
		writeCanvas = new Canvas(writeBitmap);
		writeCanvas.setDrawFilter(this.drawFilter);

		// 一行写满后换到下一行
		if (pixelCount == 420) {
			posY = posY + 73;
			pixelCount = 0;
			posX = 2;
		}
		// 超出最后一行时提示已经写满，并清空手写区
		if (posY > 438) {
			Toast.makeText(this.getContext(), "已经写满", Toast.LENGTH_LONG).show();
			clearLayer();
			Logger.info("DFP", "FT:" + posY + "#####" + "FW:" + posX);
			posX = 438;
		} else {
			// 1：将手写的数字画在手写板上
			writeCanvas.drawBitmap(cropBitmap, posX, posY, strokePaint);
			// 2:x轴开始计算
			posX = posX + 71;
			pixelCount = pixelCount + 70;
			// 3:手写区清屏
			clearLayer();
			Logger.info("DFP", "手写后的位置：" + "ft:" + posY + "######" + "fw:"
					+ posX + "sum:" + pixelCount);
			ByteArrayOutputStream sWritePadDigitBytes = new ByteArrayOutputStream();
			writeBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					sWritePadDigitBytes);
			return writeBitmap;
		}
		return writeBitmap;
	}

	/**
	 * Creates both bitmaps cleared to transparent and binds layerCanvas and maskCanvas to them
	 * with anti-aliasing and bitmap filtering. It then builds the red 5-px stroke paint and a
	 * 15-px pencil.
	 */
	public final void initBitmaps() {
		this.layerBitmap = Bitmap.createBitmap(this.layerWidth,
				this.layerHeight, Bitmap.Config.ARGB_8888);
		this.layerBitmap.eraseColor(0);
		this.sourceBitmap = Bitmap.createBitmap(650, 650,
				Bitmap.Config.ARGB_8888);
		this.sourceBitmap.eraseColor(0);// 将sourceBitmap的背景设置成透明
		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		this.layerBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
		this.sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
		this.layerCanvas = new Canvas(this.layerBitmap);
		this.maskCanvas = new Canvas(this.sourceBitmap);

		this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		this.layerCanvas.setDrawFilter(this.drawFilter);
		this.maskCanvas.setDrawFilter(this.drawFilter);

		this.strokePaint = new Paint();
		strokePaint.setAlpha(64);
		strokePaint.setColor(Color.RED);
		this.strokePaint.setDither(true);
		this.strokePaint.setSubpixelText(true);
		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeWidth(5.0F);
		this.strokePaint.setFilterBitmap(true);

		this.activePaint = this.strokePaint;

		initPen(15f);
	}

	/**
	 * Rebuilds pencilPaint as a black stroke of the given width; only later drawLine calls use it.
	 */
	public final void initPen(float width) {
		pencilPaint = new Paint();
		pencilPaint.setAlpha(64);
		pencilPaint.setColor(Color.BLACK);

		this.pencilPaint.setDither(true);
		this.pencilPaint.setSubpixelText(true);
		this.pencilPaint.setAntiAlias(true);
		this.pencilPaint.setTypeface(Typeface.DEFAULT_BOLD);
		this.pencilPaint.setStyle(Paint.Style.STROKE);
		this.pencilPaint.setStrokeWidth(width);
		this.pencilPaint.setFilterBitmap(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(this.layerBitmap, 0.0F, 0.0F, strokePaint);
	}

	/**
	 * CLEAR erases every pixel of the stroke layer only; the source bitmap keeps the strokes
	 * drawLine put there.
	 */
	public final void clearLayer() {
		Paint clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		layerCanvas.drawPaint(clearPaint);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		layerCanvas.drawColor(Color.TRANSPARENT);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
	}

	/**
	 * Swaps the endpoints so startY ≤ endY, then picks a mode from slope k. Mode 1 is gentle
	 * rightward, 2 is steep with the axes swapped, 3 is steep leftward, and 4 is gentle leftward,
	 * mirrored around startX.
	 */
	public final void drawStroke(int startX, int startY, int endX, int endY) {
		float k = 0.0F;
		int x = 0;
		int y = 0;
		int runX = 0;
		int runY = 0;
		int maxRun = 0;

		int swap = 0;
		if (startY > endY) {
			swap = startY;
			startY = endY;
			endY = swap;
			swap = startX;
			startX = endX;
			endX = swap;
		}
		runX = endX - startX;
		runY = endY - startY;

		// Float division by zero does not throw. A vertical line gives Infinity and mode 2. A
		// single point gives NaN and reaches the last branch with maxRun 0, so nothing is drawn. A
		// right-to-left horizontal line gives -0.0, which also ends there, with k=0.
		k = (float) runY / runX;
		int linemode = 0;
		if ((k > 0.0F) && (k < 1.0F)) {
			linemode = 1;
			maxRun = runX;
		} else if (k >= 1.0F) {
			linemode = 2;
			maxRun = runY;
			k = (float) runX / runY;
		} else if ((k < 0.0F) && (k > -1.0F)) {
			k = (float) runY / (startX - endX);
			linemode = 4;
			maxRun = startX - endX;
		} else if (k <= -1.0F) {
			linemode = 3;
			maxRun = runY;
			k = (float) (startX - endX) / runY;
		} else if (runX > 0) {
			linemode = 1;
			maxRun = runX;
		} else {
			linemode = 4;
			k = (float) runY / (startX - endX);
			maxRun = startX - endX;
		}
		// Starting e at -0.5 rounds the minor coordinate to the nearest pixel. Example
		// (0,0)→(4,2), k=0.5: dots at (0,0), (1,1), (2,1), (3,2). maxRun dots are stamped from the
		// start, so the end point is not stamped.
		float e = -0.5F;
		switch (linemode) {
		case 1:
			x = startX;

			y = startY;
			for (int i = 1; i <= maxRun; i++) {
				drawDotOnLayer(x, y);

				x++;
				e += k;
				if (e >= 0.0F) {
					y++;
					e -= 1.0F;
				}
			}

			break;
		case 2:
			x = startX;

			y = startY;
			for (int i = 1; i <= maxRun; i++) {
				// x counts major (vertical) steps and y minor ones, so they are swapped back: the
				// dot is at startX plus the minor offset and startY plus the major offset.
				drawDotOnLayer(y - startY + startX, x - startX + startY);
				x++;
				e += k;
				if (e >= 0.0F) {
					y++;
					e -= 1.0F;
				}
			}

			break;
		case 3:
			x = startX;

			y = startY;
			for (int i = 1; i <= maxRun; i++) {
				// Like mode 2, but the minor offset is subtracted from startX.
				drawDotOnLayer(startX - y + startY, x - startX + startY);
				x++;
				e += k;
				if (e >= 0.0F) {
					y++;
					e -= 1.0F;
				}
			}

			break;
		case 4:
			x = startX;

			y = startY;
			for (int i = 1; i <= maxRun; i++) {
				drawDotOnLayer(2 * startX - x, y);
				x++;
				e += k;
				if (e >= 0.0F) {
					y++;
					e -= 1.0F;
				}
			}
		}
	}

	/**
	 * Same stepping as drawStroke, but the dots go onto the source bitmap that
	 * saveSignatureSegment crops.
	 */
	public final void drawLine(int startX, int startY, int endX, int endY) {
		float k = 0.0F;
		int x = 0;
		int y = 0;
		int runX = 0;
		int runY = 0;
		int maxRun = 0;

		int swap = 0;
		if (startY > endY) {
			swap = startY;
			startY = endY;
			endY = swap;
			swap = startX;
			startX = endX;
			endX = swap;
		}
		runX = endX - startX;
		runY = endY - startY;

		k = (float) runY / runX;
		int linemode = 0;
		if ((k > 0.0F) && (k < 1.0F)) {
			linemode = 1;
			maxRun = runX;
		} else if (k >= 1.0F) {
			linemode = 2;
			maxRun = runY;
			k = (float) runX / runY;
		} else if ((k < 0.0F) && (k > -1.0F)) {
			k = (float) runY / (startX - endX);
			linemode = 4;
			maxRun = startX - endX;
		} else if (k <= -1.0F) {
			linemode = 3;
			maxRun = runY;
			k = (float) (startX - endX) / runY;
		} else if (runX > 0) {
			linemode = 1;
			maxRun = runX;
		} else {
			linemode = 4;
			k = (float) runY / (startX - endX);
			maxRun = startX - endX;
		}
		float e = -0.5F;
		switch (linemode) {
		case 1:
			x = startX;

			y = startY;
			for (int i = 1; i <= maxRun; i++) {
				drawDotOnMask(x, y);

				x++;
				e += k;
				if (e >= 0.0F) {
					y++;
					e -= 1.0F;
				}
			}

			break;
		case 2:
			x = startX;

			y = startY;
			for (int i = 1; i <= maxRun; i++) {
				drawDotOnMask(y - startY + startX, x - startX + startY);
				x++;
				e += k;
				if (e >= 0.0F) {
					y++;
					e -= 1.0F;
				}
			}

			break;
		case 3:
			x = startX;

			y = startY;
			for (int i = 1; i <= maxRun; i++) {
				drawDotOnMask(startX - y + startY, x - startX + startY);
				x++;
				e += k;
				if (e >= 0.0F) {
					y++;
					e -= 1.0F;
				}
			}

			break;
		case 4:
			x = startX;

			y = startY;
			for (int i = 1; i <= maxRun; i++) {
				drawDotOnMask(2 * startX - x, y);
				x++;
				e += k;
				if (e >= 0.0F) {
					y++;
					e -= 1.0F;
				}
			}
		}
	}

	/**
	 * Covers the cursor's previous cell with a translucent gray 75×73 block and returns the write
	 * bitmap, or returns null with a toast when nothing is left. Example: after two saves posX=142
	 * and pixelCount=140; undo covers x=71 and leaves pixelCount=70.
	 */
	public final Bitmap undo() {
		Logger.info("DFP", "现在的位置：ft:" + posY + "######fw:" + posX + "sum:"
				+ pixelCount);
		if (writeBitmap == null) {
			Toast.makeText(context, "便签已经为空", Toast.LENGTH_SHORT).show();
		} else {
			if (posX == 2 && posY == 0) {
				Toast.makeText(context, "便签已经为空", Toast.LENGTH_SHORT).show();
				pixelCount = 0;
			} else {
				// 用白板填充的图片
				Bitmap back = Bitmap.createBitmap(75, 73, Bitmap.Config.ARGB_8888);
				back.eraseColor(Color.argb(100, 236, 236, 236));
				ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
				back.compress(Bitmap.CompressFormat.JPEG, 100, baos1);
				posX = posX - 71;
				if (posY == 511) {
					posX = 358;
				}

				// At the top row with no width used the pad is empty, so it is dropped and the
				// cursor resets to x=2.
				if (posY == 0 && pixelCount == 0) {
					Toast.makeText(context, "便签已经为空", Toast.LENGTH_SHORT).show();
					writeBitmap = null;// 清空便签的内容
					pixelCount = 0;
					posY = 0;
					posX = 2;
				} else {
					// At the start of a later row the cursor moves to the last cell of the row
					// above.
					if (pixelCount == 0) {
						// 换到上一行最后一个手写单位
						posY = posY - 73;
						pixelCount = 420;
						posX = 358;
					}

					pixelCount = pixelCount - 70;
					writeCanvas = new Canvas(writeBitmap);
					// 将当前的笔迹图形用白板覆盖
					for (int i = 0; i < 10; i++) {
						writeCanvas.drawBitmap(back, posX, posY, new Paint());
					}
					// 清空手写区
					clearLayer();
					ByteArrayOutputStream sWritePadDigitBytes = new ByteArrayOutputStream();
					writeBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							sWritePadDigitBytes);
					// 释放占用的内存空间
					if (!back.isRecycled()) {
						back.recycle();
						System.gc();
					}
					return writeBitmap;
				}
			}
		}
		return null;
	}

	/**
	 * 释放所使用到的所有的Bitmap
	 */
	public final void releaseBitmaps() {
		// Canvases are pointed at the placeholder before recycling so none keeps a recycled
		// bitmap. The view needs initBitmaps before drawing again, and the next saved glyph starts
		// a fresh write pad.
		layerCanvas.setBitmap(placeHolder);
		maskCanvas.setBitmap(placeHolder);
		if (writeCanvas != null) {
			writeCanvas.setBitmap(placeHolder);
		}
		MiscUtils.recycleBitmap(writeBitmap);
		writeBitmap = null;
		MiscUtils.recycleBitmap(layerBitmap);
		MiscUtils.recycleBitmap(sourceBitmap);
		MiscUtils.recycleBitmap(cropBitmap);
	}

}

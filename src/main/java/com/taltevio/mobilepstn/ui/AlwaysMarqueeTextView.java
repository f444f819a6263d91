/*
 * TextView that always reports itself as focused. TextView scrolls marquee text only when it is
 * focused or selected, so the marquee runs here without the view taking real focus.
 */
package com.taltevio.mobilepstn.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 让TextView跑马灯
 */
public class AlwaysMarqueeTextView extends TextView {  
      
    public AlwaysMarqueeTextView(Context context) {  
        super(context);  
    }  
  
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
   
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
    }  
      
    @Override  
    public boolean isFocused() {  
        return true;  
    }
	
}

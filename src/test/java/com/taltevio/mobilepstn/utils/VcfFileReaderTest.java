package com.taltevio.mobilepstn.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VcfFileReaderTest {

    @Test
    public void countsCardsAndRefusesMissingFile() throws Exception {
        File vcf = File.createTempFile("cards", ".vcf");
        try (FileOutputStream out = new FileOutputStream(vcf)) {
            out.write(("BEGIN:VCARD\r\nVERSION:2.1\r\nN:;Li Lei;;;\r\nEND:VCARD\r\n"
                    + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:;Han Meimei;;;\r\nEND:VCARD\r\n").getBytes("UTF-8"));
        }
        assertEquals(2, VcfFileReader.countVcfItems(vcf.getPath()));
        assertEquals(-1, VcfFileReader.countVcfItems(vcf.getPath() + ".missing"));
    }
}

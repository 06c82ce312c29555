package com.welvavik.samrtlockb.api;

import com.drarito.IdReader.domain.FaceCompareResult;
import com.drarito.IdReader.utils.FaceCompareUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The server's face compare as FaceCompareUtils calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceCompareTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /** A 64x64 JPEG: a bright disc ("face") at (cx, cy) on a background of the given grey. */
    private static String picture(int cx, int cy, int background) throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                int grey = (x - cx) * (x - cx) + (y - cy) * (y - cy) < 300 ? 230 : background;
                image.setRGB(x, y, grey << 16 | grey << 8 | grey);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static FaceCompareResult compare(String idPhoto, String photo) {
        return FaceCompareUtils.faceCompare(idPhoto, photo, "张三", "11010119900307001X", RuntimeEnvironment.getApplication());
    }

    @Test
    public void theSameFaceInANewPhotoPasses() throws Exception {
        FaceCompareResult result = compare(picture(32, 30, 40), picture(33, 31, 60));
        assertEquals(1, result.getCode());
        assertTrue(result.getData().getSimilarity() >= result.getData().getBaseline());
        assertEquals("SUCCESS", result.getData().getError());
        assertTrue(result.getData().getPhoto().startsWith(TestServer.get().url() + "files/"));
    }

    @Test
    public void anotherFaceOrThePortraitItselfFails() throws Exception {
        String portrait = picture(32, 30, 40);
        FaceCompareResult other = compare(portrait, picture(12, 50, 200));
        assertTrue(other.getData().getSimilarity() < other.getData().getBaseline());

        FaceCompareResult copy = compare(portrait, portrait);
        assertEquals(2, copy.getCode());

        assertNull(compare(portrait, "not a picture").getData());
    }
}

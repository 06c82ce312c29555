package server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Replacement server (stubs/server): the face compare (FaceCompareUtils). It compares the two
 * pictures it gets: both are reduced to 32x32 grey levels and the similarity is their correlation
 * (0..100). A "live" photo that is the ID portrait itself is no live person (code 2). It keeps the
 * pictures and answers their addresses.
 */
class FaceCompare {
    static final int BASELINE = 70;
    private static final int SIZE = 32;

    private final SmartLockServer server;

    FaceCompare(SmartLockServer server) {
        this.server = server;
    }

    Object compare(SmartLockServer.Req r) {
        byte[] idPhoto = decode(r.p("idPhoto"));
        byte[] photo = decode(r.p("photo"));
        double[] a = grey(idPhoto);
        double[] b = grey(photo);
        if (a == null || b == null) {
            return MerchantApi.map("code", 0, "msg", "图片无法识别", "data", null);
        }
        float similarity = Math.round(Math.max(0, correlation(a, b)) * 1000) / 10f;
        boolean live = difference(a, b) > 1.0;
        synchronized (server) {
            if (!r.p("idNumber").isEmpty()) {
                server.data.portraits.put(r.p("idNumber").toUpperCase(), r.p("idPhoto"));
            }
        }
        Map<String, Object> data = MerchantApi.map("similarity", similarity, "baseline", BASELINE,
                "error", live ? "SUCCESS" : "LIVENESS_FAIL",
                "avatar", server.store(idPhoto, "image/jpeg", ".jpg"),
                "photo", server.store(photo, "image/jpeg", ".jpg"),
                "thumnate", server.store(thumbnail(photo), "image/jpeg", ".jpg"));
        return MerchantApi.map("code", live ? 1 : 2, "msg", live ? "比对完成" : "非活体", "data", data);
    }

    private static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static BufferedImage image(byte[] bytes) {
        try {
            return bytes.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    private static BufferedImage scaled(BufferedImage image, int width, int height, int type) {
        BufferedImage out = new BufferedImage(width, height, type);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return out;
    }

    /** The picture as SIZE x SIZE grey levels, or null when it is no picture. */
    private static double[] grey(byte[] bytes) {
        BufferedImage image = image(bytes);
        if (image == null) {
            return null;
        }
        BufferedImage small = scaled(image, SIZE, SIZE, BufferedImage.TYPE_BYTE_GRAY);
        double[] values = new double[SIZE * SIZE];
        small.getRaster().getPixels(0, 0, SIZE, SIZE, values);
        return values;
    }

    private static double correlation(double[] a, double[] b) {
        double meanA = 0;
        double meanB = 0;
        for (int i = 0; i < a.length; i++) {
            meanA += a[i] / a.length;
            meanB += b[i] / b.length;
        }
        double ab = 0;
        double aa = 0;
        double bb = 0;
        for (int i = 0; i < a.length; i++) {
            ab += (a[i] - meanA) * (b[i] - meanB);
            aa += (a[i] - meanA) * (a[i] - meanA);
            bb += (b[i] - meanB) * (b[i] - meanB);
        }
        return aa == 0 || bb == 0 ? (aa == bb ? 1 : 0) : ab / Math.sqrt(aa * bb);
    }

    /** The mean grey-level difference of the two pictures. */
    private static double difference(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs(a[i] - b[i]);
        }
        return sum / a.length;
    }

    private static byte[] thumbnail(byte[] photo) {
        BufferedImage image = image(photo);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int width = Math.min(120, image.getWidth());
            int height = Math.max(1, image.getHeight() * width / image.getWidth());
            ImageIO.write(scaled(image, width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}

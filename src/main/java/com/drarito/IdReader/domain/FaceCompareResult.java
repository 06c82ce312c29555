package com.drarito.IdReader.domain;

/**
 * The server's face compare answer: code 1 = a live person, other codes = not live (a photo);
 * data holds the similarity (0..100) against the baseline and the URLs of the stored pictures.
 */
public class FaceCompareResult {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private Float similarity;
        private Integer baseline;
        /**
         * "SUCCESS" when the live check passed
         */
        private String error;
        private String avatar;
        private String photo;
        private String thumnate;

        public Float getSimilarity() {
            return similarity;
        }

        public Integer getBaseline() {
            return baseline;
        }

        public String getError() {
            return error;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getPhoto() {
            return photo;
        }

        public String getThumnate() {
            return thumnate;
        }
    }
}

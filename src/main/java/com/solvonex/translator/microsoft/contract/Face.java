package com.solvonex.translator.microsoft.contract;

/**
 * One face found by the face detection service: the scores (0 to 1) of its eight emotions.
 */
public class Face {

    public FaceAttributes faceAttributes;

    public static class FaceAttributes {
        public Emotion emotion;
    }

    public static class Emotion {
        public double anger;
        public double contempt;
        public double disgust;
        public double fear;
        public double happiness;
        public double neutral;
        public double sadness;
        public double surprise;
    }
}

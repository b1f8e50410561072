package com.huawei.launcher.wallpaper;

/**
 * Grey-level co-occurrence matrix (GLCM) of a grey image and its texture features. The 256 grey
 * values are grouped into 16 levels; each pixel is paired with its neighbour in one direction:
 * 0 to the right (0 degrees), 1 below (90 degrees), 2 up and right (45 degrees), 3 up and left
 * (135 degrees). Smooth wallpapers give a low contrast and entropy and a high energy.
 */
final class GlcmUtils {
    private static final int GRAY_LEVELS = 16;

    private static final int LEVEL_SHIFT = 4;

    private static final int[][] OFFSETS = {{0, 1}, {1, 0}, {-1, 1}, {-1, -1}};

    private GlcmUtils() {
    }

    /**
     * Features of the co-occurrence matrix of greyPixels ([row][column], values 0..255) in the
     * given direction. An image with no pixel pairs in that direction gives all-zero features.
     */
    static AnalyseResult.GlcmResult getGlcm(int[][] greyPixels, int direction) {
        int dy = OFFSETS[direction][0];
        int dx = OFFSETS[direction][1];
        double[][] matrix = new double[GRAY_LEVELS][GRAY_LEVELS];
        long pairs = 0;
        for (int y = 0; y < greyPixels.length; y++) {
            int ny = y + dy;
            if (ny < 0 || ny >= greyPixels.length) {
                continue;
            }
            for (int x = 0; x < greyPixels[y].length; x++) {
                int nx = x + dx;
                if (nx < 0 || nx >= greyPixels[ny].length) {
                    continue;
                }
                matrix[greyPixels[y][x] >> LEVEL_SHIFT][greyPixels[ny][nx] >> LEVEL_SHIFT]++;
                pairs++;
            }
        }
        if (pairs == 0) {
            return new AnalyseResult.GlcmResult(0, 0, 0, 0, 0);
        }
        double meanI = 0;
        double meanJ = 0;
        for (int i = 0; i < GRAY_LEVELS; i++) {
            for (int j = 0; j < GRAY_LEVELS; j++) {
                matrix[i][j] /= pairs;
                meanI += i * matrix[i][j];
                meanJ += j * matrix[i][j];
            }
        }
        double entropy = 0;
        double energy = 0;
        double contrast = 0;
        double homogenity = 0;
        double varianceI = 0;
        double varianceJ = 0;
        double covariance = 0;
        for (int i = 0; i < GRAY_LEVELS; i++) {
            for (int j = 0; j < GRAY_LEVELS; j++) {
                double p = matrix[i][j];
                if (p == 0) {
                    continue;
                }
                entropy -= p * Math.log(p);
                energy += p * p;
                contrast += (i - j) * (i - j) * p;
                homogenity += p / (1 + (i - j) * (i - j));
                varianceI += (i - meanI) * (i - meanI) * p;
                varianceJ += (j - meanJ) * (j - meanJ) * p;
                covariance += (i - meanI) * (j - meanJ) * p;
            }
        }
        // A single grey level has no spread; its pairs count as fully correlated.
        double correlation = varianceI == 0 || varianceJ == 0 ? 1 : covariance / Math.sqrt(varianceI * varianceJ);
        return new AnalyseResult.GlcmResult(entropy, energy, contrast, homogenity, correlation);
    }
}

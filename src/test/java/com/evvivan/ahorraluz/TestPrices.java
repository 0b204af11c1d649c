package com.evvivan.ahorraluz;

import java.util.Locale;

/**
 * Day files in the price server's format.
 */
final class TestPrices {

    private TestPrices() {
    }

    /**
     * A PVPC day: valle until 08, punta 10-13 and 18-21, llano else; the price of hour h in zone
     * Zn is base + h/1000 + (n-1)/100.
     */
    static String day(double base) {
        StringBuilder body = new StringBuilder();
        for (int h = 0; h < 24; h++) {
            String period = h < 8 ? "V" : (h >= 10 && h <= 13) || (h >= 18 && h <= 21) ? "P" : "L";
            body.append(h == 0 ? "" : "#").append(String.format(Locale.ROOT, "%02d;%s", h, period));
            for (int zone = 0; zone < 5; zone++) {
                body.append(String.format(Locale.ROOT, ";%.3f", base + h / 1000d + zone / 100d));
            }
        }
        return body.toString();
    }
}

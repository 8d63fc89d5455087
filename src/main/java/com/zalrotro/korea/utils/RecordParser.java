/*
 * Splits one fixed-width record into trimmed text fields and reshapes them into a ten-slot array.
 * Nine fields are decoded at running offsets. Slots are then shifted and combined: slot 8 holds a
 * display text built from fields 4, 5 and 6, and slot 9 keeps the original field 4.
 */
package com.zalrotro.korea.utils;

public class RecordParser {

    public static String[] parseRecord(byte[] record) {
        // The widths add up to 217 bytes, and each call passes the field's last index. Field 4,
        // for example, spans offsets 27 to 66.
        int[] widths = {1, 1, 24, 1, 40, 40, 40, 10, 60};
        String[] strDefinitions = new String[10];

        int start = 0;
        for (int i = 0; i < widths.length; ++i) {
            String temp;
            temp = WordUtils.decodeKsc(record, start, start + widths[i] - 1).trim();
            start += widths[i];
            strDefinitions[i] = temp;
        }

        String target = "";
        strDefinitions[9] = strDefinitions[4];
        if (strDefinitions[4].length() > 2) {
            target = strDefinitions[4] + " " + strDefinitions[5];
            strDefinitions[4] = target;
        }
        strDefinitions[5] = strDefinitions[6];
        strDefinitions[6] = strDefinitions[7];
        strDefinitions[7] = strDefinitions[8];
        if (strDefinitions[5].length() > 3) target = target + "\n" + strDefinitions[5];
        if(strDefinitions[0].length() < 1) strDefinitions[0] = "9";
        // The replacement puts a line break before the first " (", so "abc (x)" becomes "abc" and
        // "(x)" on two lines.
        strDefinitions[8] = target.length() > 2 ? target.replaceFirst(" \\(", "\\\n\\(") :
                target;

        return strDefinitions;
    }

}

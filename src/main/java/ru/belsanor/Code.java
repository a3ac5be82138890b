/*
 * Prints Cyrillic sample strings after converting them to bytes in one charset and decoding them
 * in another, so the console shows how text reads under each Cp866/Cp1251 pairing. It then opens a
 * Cp866 writer to a file and closes it at once. Any exception is printed and its stack trace
 * dumped.
 */
package ru.belsanor;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class Code {


    public static void main(String[] args) {
        try {
            String strWIN = "а б в   А Б В";
            String strDOS = "\u00a0 Ў ў   Ђ Ѓ ‚";

            System.out.println(strWIN);
            System.out.println(strDOS);
            // The no-argument getBytes() uses the platform default charset, so this line's output
            // depends on the machine.
            System.out.println(new String(strWIN.getBytes(), "Cp866"));
            System.out.println(strDOS);
            
            
            System.out.println(new String("1 - а б в   А Б В".getBytes(), "Cp866"));
            // Encoding and decoding with one charset returns the text unchanged for every
            // character that charset can map.
            System.out.println(new String("2 - а б в   А Б В".getBytes("Cp866"), "Cp866"));
    
            // Cp1251 bytes read as Cp866 show different letters, because the two code pages give
            // the same byte values different meanings.
            System.out.println(new String("3 - а б в   А Б В".getBytes("Cp1251"), "Cp866"));
    
            System.out.println(new String("4 - а б в   А Б В".getBytes(), "Cp1251"));
            System.out.println(new String("5 - а б в   А Б В".getBytes("Cp1251"), "Cp1251"));

            System.out.println(new String("6 - а б в   А Б В".getBytes("Cp866"), "Cp1251"));
            System.out.println(new String("7 - а б в   А Б В".getBytes("Cp866")));
            
            // Closing straight after opening creates or truncates the file and writes nothing to
            // it.
            PrintWriter  w = new PrintWriter(new OutputStreamWriter(new FileOutputStream("c:/tttt.txt"),"Cp866"));
            w.close();

        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
    }

}

/*
 * Prints one fixed line to standard output, then exits.
 */
package ru.belsanor;

public class TestDate {
    public static void main(String[] args) {
        System.out.println("fdsfsdfs");
    }
}

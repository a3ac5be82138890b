/*
 * Declares an entry point whose main method does nothing when run.
 */
package ru.belsanor;

public class Other {

    public static void main(String[] args) {
   }
    

}

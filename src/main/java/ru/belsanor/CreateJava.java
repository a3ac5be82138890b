package ru.belsanor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

public class CreateJava {

    public static void main(String[] args2) {
        // With no arguments the built-in defaults are used, so the usage message only appears when
        // exactly one argument is given.
        String[] args = args2.length > 0 ? args2 : new String[] {"c:/proba.jad","log"};
        if (args.length<2) {
            System.out.println("Not parametr!\nExample: java CreateJava fileName.jar log");
            return;
        }

        String strTmp = "";
        String strTmpPred = "";
        int numberStr=0;
        // A dot only counts if it comes after the last path separator. "c:/proba.jad" gives dot=8
        // and writes "c:/proba.java"; with no extension ".java" is appended to the whole path.
        int dot = args[0].lastIndexOf(".") > Math.max(args[0].lastIndexOf("/"), args[0].lastIndexOf("\\")) ? args[0].lastIndexOf(".") : args[0].length();
        try (BufferedReader in = new BufferedReader(new FileReader(args[0]));
            BufferedWriter out = new BufferedWriter(new FileWriter( args[0].substring(0, dot)+".java"))) {
            String name="", nameM="";
            boolean tryB=false;
            Vector tryV = new Vector();
            Vector nameV = new Vector();
            String nameClass = new java.io.File(args[0]).getName();
            // The class name is the file name up to its first dot.
            if (nameClass.indexOf(".") > 0) nameClass = nameClass.substring(0, nameClass.indexOf("."));
            while ((strTmp = in.readLine()) != null) {

                numberStr++;
                // indexOf must be above 0, so a declaration starting at column 0 is not matched.
                // The id line is written before the declaration line.
                if (strTmp.indexOf("public "+nameClass)>0) {
                    out.write("\nlong id = System.currentTimeMillis();\n\n");
                }
                // method declaration: remember the method name
                if ((strTmp.indexOf("public")>=0 || strTmp.indexOf("private")>=0) && strTmp.indexOf("(")>0 && strTmp.indexOf("new")==-1 ) {
                    String tmpS=strTmp.trim();
                    // collapse repeated spaces
                    while (tmpS.indexOf("  ")>0) {
                        // Keeps the first of two adjacent spaces and drops the second; the loop
                        // repeats until no double space remains.
                        tmpS = tmpS.substring(0,tmpS.indexOf("  ")+1) + tmpS.substring(tmpS.indexOf("  ") +2);
                    }
                    // Takes the word just before the first "(". For example, "public void load(int
                    // a)" gives "load".
                    nameM = tmpS.substring(tmpS.lastIndexOf(" ", tmpS.indexOf("(")) + 1, tmpS.indexOf("(")).trim();
                    System.out.println(nameM);
                }
                if (strTmp.indexOf(".createStatement()")>0) {
                        name = strTmp.substring(0,strTmp.indexOf("=")).trim();
                        if (name.indexOf("Statement ")>=0) {
                            name=name.substring(name.indexOf("Statement ")+"Statement ".length()).trim();
                        }
                        // args[1] is the name of the emitted trace call. The createStatement line
                        // itself is written later, by the branch chain below.
                        out.write("\n"+args[1]+"(\"Trace: \" + this.getClass().getName() + \"."+nameM+"(), id=\" + id + \", name="+name+", ts=\" + System.currentTimeMillis());\n\n");
                }
                    if (strTmp.indexOf(".executeQuery(")>0 && strTmp.indexOf(".executeQuery()") == -1) { // string
                        // Writes a plain-text marker into the output when the query call shares a
                        // line with next().
                        if (strTmp.indexOf("next()")>0) out.write("\n !!!!!!!!!!!!!   CHECKED CYCLE   !!!!!!!!!!!!!!!!!!\n");
                        String name2 = strTmp.substring(0,strTmp.indexOf(".executeQuery(")).trim();
                        name2 = name2.substring(name2.lastIndexOf(" ")+1);
                        out.write("\n"+args[1]+"(\"Trace: \" + this.getClass().getName() + \"."+nameM+"(), id=\" + id + \", name="+name2+", " +
                                    "sql=\" + "+strTmp.substring(strTmp.indexOf(".executeQuery(")+".executeQuery(".length(),
                                                     strTmp.lastIndexOf(")"))+");\n\n");
                        out.write(strTmp+"\n");
                        out.write("\n"+args[1]+"(\"Trace: \" + this.getClass().getName() + \"."+nameM+"(), id=\" + id + \", name="+name2+", " +
                                    "te=\" + System.currentTimeMillis());\n\n");

                        // Only the first query after a bare "try" line is recorded, so a later
                        // catch can log it.
                        if (tryB) {
                            tryV.add(name2);
                            tryB=false;
                        }

                    } else
                        if (strTmp.indexOf(".prepareStatement(")>0) {
                            // The name must be declared on the same line, between
                            // "PreparedStatement" and "=".
                            name = strTmp.substring(strTmp.indexOf("PreparedStatement")+"PreparedStatement".length(), strTmp.indexOf("=")).trim();
                            // Names build up over the whole file and are never removed.
                            nameV.add(name);
                            out.write("\n"+args[1]+"(\"Trace: \" + this.getClass().getName() + \"."+nameM+"(), id=\" + id + \", name="+name+", ts=\" + System.currentTimeMillis());\n\n");
                            out.write(strTmp+"\n");
                            out.write("\n"+args[1]+"(\"Trace: \" + this.getClass().getName() + \"."+nameM+"(), id=\" + id + \", name="+name+", " +
                                        "sql=\" + "+strTmp.substring(strTmp.indexOf(".prepareStatement(")+".prepareStatement(".length(),
                                                         strTmp.lastIndexOf(")"))+");\n\n");
                        } else
                            if (strTmp.indexOf(".set")>0) {
                                int i;
                                // Only setter calls on a recorded statement name are traced. If
                                // the loop ends with i equal to size, the line is copied
                                // unchanged.
                                for(i=0;i<nameV.size();i++)
                                    if (strTmp.indexOf(nameV.get(i)+".set")>0) {
                                        String name2 = strTmp.substring(0,strTmp.indexOf(".set")).trim();
                                        if (name2.lastIndexOf(" ")>=0) name2 = name2.substring(name2.lastIndexOf(" ")+1);
                                        out.write(strTmp+"\n");
                                        out.write("\n"+args[1]+"(\"Trace: \" + this.getClass().getName() + \"."+nameM+"(), id=\" + id + \", name="+name2+", " +
                                                    "param[\" + "+
                                                    "("+strTmp.substring(strTmp.indexOf("(")+1, strTmp.indexOf(",")).trim()+") + \"]=\" + "+
                                                    "("+strTmp.substring(strTmp.indexOf(",")+1, strTmp.lastIndexOf(")")).trim()+"));\n\n");
                                        break;
                                    }
                                if (i==nameV.size()) out.write(strTmp+"\n");
                            } else
                                if ((strTmp.indexOf(".executeQuery()") > 0) || (strTmp.indexOf(".execute()") > 0)) {
                                    int i;
                                    for(i=0;i<nameV.size();i++)
                                        if (strTmp.indexOf(nameV.get(i)+".execute")>0) {
                                            String name2 = strTmp.substring(0,strTmp.indexOf(".execute")).trim();
                                            name2 = name2.substring(name2.lastIndexOf(" ")+1);
                                            if (strTmp.indexOf("next()")>0) out.write("\n !!!!!!!!!!!!!   CHECKED CYCLE   !!!!!!!!!!!!!!!!!!\n");
                                            out.write("\n"+strTmp+"\n");
                                            out.write("\n"+args[1]+"(\"Trace: \" + this.getClass().getName() + \"."+nameM+"(), id=\" + id + \", name="+name2+", " +
                                                        "te=\" + System.currentTimeMillis());\n\n");
                                            if (tryB) {
                                                tryV.add(name2);
                                                tryB=false;
                                            }
                                            break;
                                        }
                                    if (i==nameV.size()) out.write(strTmp+"\n");
                                } else {
                                    if (strTmp.indexOf("try")>0) {
                                        String s = strTmp.trim();
                                        // Only a line that is exactly "try" after trimming counts;
                                        // "try {" does not set the flag.
                                        if (s.equals("try")) tryB=true;
                                    }
                                    // the line after a catch gets the exception logged before its closing brace
                                    if (strTmpPred.indexOf("catch")>0) {
                                        // The trace is inserted before the first "}" on the line,
                                        // or appended if there is none.
                                        int pos = strTmp.indexOf("}");
                                        if (tryV.size()>0) {
                                            // Takes the variable after "Exception". "catch
                                            // (SQLException e)" gives "e". Names are popped most
                                            // recent first.
                                            String excName = strTmpPred.substring(strTmpPred.indexOf("Exception")+"Exception".length()
                                                                            , strTmpPred.indexOf(")")).trim();
                                            String outTmp = "\n\n"+args[1]+"(\"Trace: \" + this.getClass().getName() + \"."+nameM+"(), id=\" + id + \", name="+tryV.get(tryV.size()-1)+", " +
                                                        "exception=\" + "+excName+".toString());";
                                            tryV.remove(tryV.size()-1);
                                            if (pos==-1) strTmp = strTmp + outTmp + "\n";
                                            else 
                                                strTmp = strTmp.substring(0,pos) + outTmp + "\n\n" + strTmp.substring(pos, strTmp.length());
                                        }
                                    }
                                    out.write(strTmp+"\n");
                                    // Only lines from this branch become the previous line used
                                    // for catch detection.
                                    strTmpPred=strTmp;
                                }
            }

            in.close();
            out.close();

            System.out.println("End!");
        } catch (Exception e) {
            // Prints the previous and current input lines to show where processing failed.
            System.out.println("["+(numberStr-1)+"]:"+strTmpPred);
            System.out.println("["+numberStr+"]:"+strTmp);
            System.out.println(e);
            e.printStackTrace();
        }
    }
}

/*
 * Builds a text dump of an object's getter values by reflection. parseGet resets the nesting
 * counter and calls dump, which writes simple-typed getters as "name: value" and recurses into the
 * results of other getters until the depth limit. The array helpers dump each element under an
 * indexed prefix, and all output goes into one shared StringBuffer.
 */
package ru.brarenia.util;

import com.hp.itsm.api.interfaces.IPerson;
import com.hp.itsm.api.interfaces.IWorkorder;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ParseClass {
	/**
	 * Maximum nesting depth; once i reaches it, a non-simple getter is listed by name instead of
	 * entered.
	 */
	private int level = 20;
	/**
	 * Current nesting depth, raised around each recursive dump and reset to zero by parseGet.
	 */
	private int i = 0;
	private Hashtable ignor;

	public ParseClass() {
	}

	public static void main(String args[]) {
	}

	private void workorder(IWorkorder rs[], String prefix, StringBuffer str) {
		for(int i = 0; i < rs.length; i++)
			dump(rs[i], prefix+"   ["+i+"]", str);
	}

	private void iPerson(IPerson rs[], String prefix, StringBuffer str) {
		for(int i = 0; i < rs.length; i++)
			dump(rs[i], prefix+"   ["+i+"]", str);
	}

	private void dump(Object os[], String prefix, StringBuffer str) {
		for(int i = 0; i < os.length; i++)
			dump(os[i], prefix+"["+i+"]", str);
	}

	private void dump(Object obj, String prefix, StringBuffer str) {
		Class cls = obj.getClass();
		str.append(prefix + "Class name: "+cls.getName()+"\n");
		Method[] ms = cls.getDeclaredMethods();
		for(int k = 0; k < ms.length; k++) {
			String s = ms[k].toString();
			if(s.indexOf(".get") > 0){
				if(s.indexOf(" java.lang.Double ") >0 || s.indexOf(" java.lang.Boolean ") >0 || s.indexOf(" java.lang.Integer ") >0 || s.indexOf(" java.lang.Long ") >0 || s.indexOf(" java.lang.String ")>0){
					try{
						Method m = cls.getMethod(ms[k].getName(), null);
						str.append(prefix+ms[k].getName()+": "+m.invoke(obj, (Object[])null)+"\n");
					} catch(Exception err) {
						str.append(err+"\n");
					}
				}else{
					try{
						Method m = cls.getMethod(ms[k].getName(), null);
						// Splits the method's toString, e.g. "public java.lang.Object
						// a.Foo.getBar()" gives the return type "java.lang.Object" at index 1 and
						// "a.Foo.getBar()" at index 2, written out as "! getBar() - Object".
						String ss[] = s.split(" ");
						if(ss[1].indexOf("[]") > 0) {
							str.append("Массив:\n");
							str.append(prefix+"! "+ ss[2].substring(ss[2].lastIndexOf(".")+1)+" - "+ss[1].substring(ss[1].lastIndexOf(".")+1)+"\n");
						}else{
							if(i<level){
								i++;
								dump(m.invoke(obj, (Object[])null), prefix+"   ", str);
								i--;
							}else{
								str.append("Достигнут лимит вложения: "+level+"\n");
								str.append(prefix+"! "+ ss[2].substring(ss[2].lastIndexOf(".")+1)+" - "+ss[1].substring(ss[1].lastIndexOf(".")+1)+"\n");
							}
						}
					}catch(NullPointerException err) {
						i--;
						str.append("NULL:\n");
						String ss[] = s.split(" ");
						str.append(prefix+"   ! "+ ss[2].substring(ss[2].lastIndexOf(".")+1)+" - "+ss[1].substring(ss[1].lastIndexOf(".")+1)+"\n");
					}catch(Exception err){
						str.append(err+"\n");
					}
				}
			}
		}
	}

	public String parseGet(Object obj, String prefix){
		StringBuffer str = new StringBuffer("");
		i = 0;
		ignor = new Hashtable();
		dump(obj, prefix, str);
		return str.toString();
	}
}

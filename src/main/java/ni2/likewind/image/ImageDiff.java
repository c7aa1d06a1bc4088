/*
 * Prints a marker line, then each public field of the first object's class with its values read
 * from both objects.
 */
package ni2.likewind.image;

import java.lang.reflect.Field;

public class ImageDiff {

	public static void diff(Object obj1, Object obj2) throws Exception{
		System.out.println("DIFF!");
		Field[] publicFields = obj1.getClass().getFields();
		for(Field f : publicFields){
			System.out.println(f.getName()+" : "+f.get(obj1)+" vs "+f.get(obj2));
		}
	}
}

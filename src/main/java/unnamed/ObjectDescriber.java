package unnamed;

public class ObjectDescriber {

	/**
	 * Appends to the given {@link StringBuilder} a brief string description
	 * of the given object
	 */
	public static void appendObjectInfo(Object obj, StringBuilder res) {
		if (obj != null) {
			String cls = obj.getClass().getSimpleName();
			if (cls.length() <= 0) {
				cls = obj.getClass().getName();
				{
					int index = cls.lastIndexOf('.');
					if (index > 0) {
						cls = cls.substring(index + 1);
					}
				}
			}
			res.append(cls).append('{')
					.append(Integer.toHexString(System.identityHashCode(obj)));

		} else {
			res.append("null");
		}
	}
}

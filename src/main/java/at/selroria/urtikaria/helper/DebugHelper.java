package at.selroria.urtikaria.helper;

public class DebugHelper {

	private DebugHelper() {
	}

	/**
	 * The string on one line, with line breaks, tabs and backslashes written as escapes.
	 */
	public static String escapeString(String text) {
		if (text == null) {
			return "null";
		}
		return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}
}

/*
 * Names the two padding schemes and picks one from a transformation string by case-insensitive
 * substring search over each constant's name and alias, throwing IllegalArgumentException when
 * none occurs.
 */
package koal.common.emengine;

/**
 * 填充算法
 *
 */
public enum SymmPadding {

	PKCS5Padding("PKCS5Padding"), 
	NOPadding("NONE");
	
	String alias;
	
	private SymmPadding(String alias) {
		this.alias = alias;
	}
	
	public static SymmPadding algoNameOf(String algoName) {
		algoName = algoName.toUpperCase();
		SymmPadding[] allPadding = SymmPadding.values();
		for(int n=0; n<allPadding.length; n++) {
			SymmPadding padding = allPadding[n];
			String name = padding.name().toUpperCase();
			String alias = padding.alias.toUpperCase();
			// PKCS5Padding is tested first; "SM4/CBC/NoPadding" contains "NOPADDING" and gives
			// NOPadding, and the alias also lets "NONE" match it.
			if(algoName.indexOf(name) != -1 || algoName.indexOf(alias) != -1) {
				return padding;
			}
		}
		throw new IllegalArgumentException("不支持的填充算法: " + algoName);
	}
	
}

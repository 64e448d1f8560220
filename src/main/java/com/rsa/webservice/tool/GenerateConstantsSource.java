package com.rsa.webservice.tool;

/**
 * Generates a constants source for a class in a particular language.
 * 
 * @see com.rsa.webservice.tool.ConstantsMapper
 */
public interface GenerateConstantsSource {

	/**
	 * Generate constants sources for the given target directory and className
	 * @param targetPath
	 * @param className
	 * @throws Exception
	 */
	public void generateConstants(String targetPath, String className) 
	throws Exception;

}

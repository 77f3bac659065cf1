/*
 * Produces strings of random letters, upper and lower case, either as a new String or appended to
 * a caller's StringBuffer, drawing each character uniformly from a fixed alphabet with a fresh
 * Random for each call.
 */
package com.mycompany.test;

import java.util.Random;

public class RandomStringGenerator
{

    private static final String OUTPUT_CHARS = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz";
    private static final int OUTPUT_LEN = OUTPUT_CHARS.length();

    public RandomStringGenerator()
    {
    }


    public static String getRandomString(int size)
    {
	StringBuffer sb = new StringBuffer(size);
	Random rnd = new Random();
	for(int i=0; i<size; i++ )
	    sb.append(OUTPUT_CHARS.charAt(rnd.nextInt(OUTPUT_LEN)));

	return sb.toString();
    }


    public static void appendRandomString(StringBuffer sb, int size)
    {
	Random rnd = new Random();
	for(int i=0; i<size; i++ )
	    sb.append(OUTPUT_CHARS.charAt(rnd.nextInt(OUTPUT_LEN)));
    }

}

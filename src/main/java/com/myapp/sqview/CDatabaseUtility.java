/*
 * An empty class, declaring no fields and no methods at all.
 */
package com.myapp.sqview;

public class CDatabaseUtility
{
	
    
}

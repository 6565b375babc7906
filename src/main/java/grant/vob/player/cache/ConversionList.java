/*
 * Lazily created shared holder of a Conversion list; instance() builds it on first call without
 * locking, and the private constructor blocks other instances.
 */
package grant.vob.player.cache;

import grant.vob.player.model.Conversion;

import java.util.ArrayList;

public class ConversionList {
	
	static ConversionList obj;
	
	/******************************* gives the conversions *******************************/
	public ArrayList<Conversion> conversion_list = new ArrayList<Conversion>();
	
	public static ConversionList instance(){
		
		if(obj == null){
			
			obj = new ConversionList();
		}
		
		return obj;
	}
	
	private ConversionList(){}
}

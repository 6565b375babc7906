/*
 * Lazily created shared list of FileItem entries; instance() builds it on first call without
 * locking.
 */
package grant.vob.player.cache;

import grant.vob.player.model.FileItem;

import java.util.ArrayList;

public class MasterFileItemList {
	
	static MasterFileItemList obj;
	
	public ArrayList<FileItem> files = new ArrayList<FileItem>();
	
	public static MasterFileItemList instance(){
		
		if(obj == null){
			
			obj = new MasterFileItemList();
		}
		
		return obj;
	}
	
	private MasterFileItemList(){}
}

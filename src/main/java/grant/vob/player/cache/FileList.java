/*
 * Lazily created shared holder of path collections; instance() builds it on first call without
 * locking. All collections start empty and are public, so every caller reads and changes the same
 * objects.
 */
package grant.vob.player.cache;

import java.util.ArrayList;
import java.util.HashMap;

public class FileList {
	
	static FileList obj;
	
	/******************************* gives the file paths *******************************/
	public ArrayList<String> file_list = new ArrayList<String>();
	/***************************** gives the files on each directory *****************************/
	public HashMap<String, ArrayList<String>> directory_data = new HashMap<String, ArrayList<String>>();
	/***************************** gives the sequence of directories *****************************/
	public ArrayList<String> directory_names = new ArrayList<String>();
	
	public ArrayList<String> selected_files = new ArrayList<String>();
	
	public static FileList instance(){
		
		if(obj == null){
			
			obj = new FileList();
		}
		
		return obj;
	}
	
	private FileList(){}
}

/*
 * Mutable record: ID_ starts at -1, with no path and CHOICE false.
 */
package grant.vob.player.model;

public class FileItem {
	
	public int ID_ = -1;
	public String INPUT_FILE_PATH = null;
	public boolean CHOICE = false;
}

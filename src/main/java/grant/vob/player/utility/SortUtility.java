package grant.vob.player.utility;

import grant.vob.player.model.Conversion;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SortUtility {

    /**
     * Drops hidden files and files inside hidden folders, e.g. ".../DCIM/.thumbnails/1.jpg".
     */
    public static ArrayList<String> filterFiles(ArrayList<String> files){
        ArrayList<String> result = new ArrayList<>();
        for(String path : files){
            if(!path.contains("/.")){
                result.add(path);
            }
        }
        return result;
    }

    /**
     * Newest first, by last-modified time.
     */
    public static ArrayList<String> sortFilesByDate(ArrayList<String> files){
        ArrayList<String> result = new ArrayList<>(files);
        Collections.sort(result,new Comparator<String>() {
            @Override
            public int compare(String first,String second) {
                return Long.compare(new File(second).lastModified(),new File(first).lastModified());
            }
        });
        return result;
    }

    /**
     * Groups the paths by the name of their folder, keeping their order inside each group;
     * "/a/Camera/1.jpg" goes under "Camera".
     */
    public static HashMap<String,ArrayList<String>> categorizeFiles(ArrayList<String> files){
        HashMap<String,ArrayList<String>> groups = new HashMap<>();
        for(String path : files){
            String directory_name = new File(path).getParentFile().getName();
            if(!groups.containsKey(directory_name)){
                groups.put(directory_name,new ArrayList<String>());
            }
            groups.get(directory_name).add(path);
        }
        return groups;
    }

    public static ArrayList<String> getDirectoryNames(HashMap<String,ArrayList<String>> groups){
        ArrayList<String> names = new ArrayList<>(groups.keySet());
        Collections.sort(names,String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * A reversed copy; the saved list is oldest first.
     */
    public static ArrayList<Conversion> reverseConversions(ArrayList<Conversion> conversions){
        ArrayList<Conversion> result = new ArrayList<>(conversions);
        Collections.reverse(result);
        return result;
    }
}

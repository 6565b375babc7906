/*
 * Backs an expandable list whose group headers are title strings and whose child rows show
 * Conversion records by input file path. Every group reports the whole conversion list as its
 * children, and getChild ignores the group index. Each child row has a remove button that flashes
 * hidden for 50 ms and then asks for confirmation. On yes it removes the entry at that index from
 * the ConversionList singleton and casts the context to ConverterActivity to reload the batch
 * files.
 */
package grant.vob.player.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import grant.vob.player.ConverterActivity;
import grant.vob.player.R;
import grant.vob.player.cache.ConversionList;
import grant.vob.player.model.Conversion;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<String> _listDataHeader; // header titles
    /**
     * Public so callers can read it; removal edits ConversionList.instance().conversion_list
     * directly rather than going through this field.
     */
    public ArrayList<Conversion> conversion_list = null;

    public ExpandableListAdapter(Context context, List<String> listDataHeader, ArrayList<Conversion> conversion_list) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this.conversion_list = conversion_list;
    }

    /**
     * Replaces both references without telling the list view, so a redraw still needs
     * notifyDataSetChanged.
     */
    public void setData(List<String> listDataHeader, ArrayList<Conversion> conversion_list){
        this._listDataHeader = listDataHeader;
        this.conversion_list = conversion_list;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {

        // An out-of-range index returns null instead of throwing, and getChildView uses that null
        // to hide the row.
        if(childPosititon >= conversion_list.size())
            return null;

        return this.conversion_list.get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain indexes, in line with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates only when there is no recycled view; with a null parent the XML root's
            // layout params are not applied.
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expanadable_list_item, null);
        }

        // A null child means the index is past the list, so the row is made GONE and returned
        // unbound.
        if(getChild(groupPosition, childPosition) == null){
            convertView.setVisibility(View.GONE);
            return convertView;
        }

        final Conversion conversion = (Conversion) getChild(groupPosition, childPosition);

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.lblListItem);

        txtListChild.setText(conversion.INPUT_FILE_PATH);


        // set values to remove file
        Button remove = (Button) convertView.findViewById(R.id.remove_file);

        // A new listener is attached on each bind, so a recycled row's button acts on the
        // childPosition of its current bind.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setVisibility(View.INVISIBLE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);

                        openDeleteDialog(childPosition);
                    }
                }, 50);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Same count for every group, since children are not split by group.
        return this.conversion_list.size();

    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.expanadable_list_title, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // Set on every bind so both freshly inflated and recycled header views come out bold.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    /**
     * Yes removes the conversion at childPosition from the singleton list and has the activity
     * reload its batch files; No only closes the dialog.
     */
    public void openDeleteDialog(final int childPosition) {

        String msg = this._context.getString(R.string.prompt_remove_file);

        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setMessage(msg);
        builder.setPositiveButton(_context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(dialog != null)
                    dialog.dismiss();

                // Removal is by index, so childPosition must still point at the same entry it
                // pointed at when the row was bound.
                ConversionList.instance().conversion_list.remove(childPosition);

                ((ConverterActivity) _context).reloadBatchFiles();
            }
        });
        builder.setNegativeButton(_context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(dialog != null)
                    dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts selection.
        return true;
    }

}

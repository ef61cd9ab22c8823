/*
 * A browse row for folder trees; setFolderInfo stores the given FolderInfo as the row's view tag.
 * Its constructors add no views of their own.
 */
package lib3c.ui.browse.widgets;

import android.content.Context;
import android.util.AttributeSet;

import app.support.FolderInfo;

public class lib3c_browse_item_tree extends lib3c_browse_item {

    public lib3c_browse_item_tree(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFolderInfo(FolderInfo info) {
        setTag(info);
        throw null;
    }

    public lib3c_browse_item_tree(Context context) {
        super(context);
    }
    
}

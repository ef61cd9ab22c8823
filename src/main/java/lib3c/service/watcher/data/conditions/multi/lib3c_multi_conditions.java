/*
 * Base for conditions that combine child conditions held in the conditions array. Subclasses
 * evaluate that array, while this class handles storage and the app and battery dependency checks.
 * toData base64-encodes each non-null child's toString form and joins the results with '^'.
 * fromData reverses this, rebuilding each child through lib3c_condition.fromString.
 */
package lib3c.service.watcher.data.conditions.multi;

import app.support.Lib3cUtils;

import lib3c.service.watcher.data.conditions.lib3c_condition;

/**
 * Multi-condition base class, aggregating several conditions
 */

public abstract class lib3c_multi_conditions extends lib3c_condition {
    /**
     * the conditions the multi aggregates
     */
    public lib3c_condition[] conditions;

    @Override
    public void fromData(String data) {
        // Null or empty data returns early and leaves any existing conditions array untouched.
        if (data == null || data.length() == 0)
            return;
        String [] list = Lib3cUtils.splitString(data, '^');
        int len = list.length;
        conditions = new lib3c_condition[len];
        for (int i = 0; i < len; i++) {
            // A piece that fails to parse becomes a null entry, which onApp, onBattery and toData
            // all skip.
            conditions[i] = lib3c_condition.fromString(new String(Lib3cUtils.base64Decode(list[i])));
        }
    }

    /**
     * @return whether any of the conditions depends on the running app
     */
    @Override
    public boolean onApp() {
        if (conditions != null)
            for (lib3c_condition condition : conditions)
                if (condition != null && condition.onApp())
                    return true;
        return false;
    }

    
    /**
     * @return whether any of the conditions depends on the battery
     */
    @Override
    public boolean onBattery() {
    	if (conditions != null)
    		for (lib3c_condition condition : conditions)
    			if (condition != null && condition.onBattery())
    				return true;
    	return false;
    }

   @Override
    public String toData() {
        StringBuilder result=new StringBuilder();
        if (conditions != null) {
            int len=conditions.length;
            for (int i=0; i<len; i++) {
                if (conditions[i]!=null) {
                    if (result.length()!=0)
                        result.append("^");
                    // Base64 text contains no '^', so a nested multi condition's own separators
                    // cannot split this list.
                    result.append(Lib3cUtils.base64Encode(conditions[i].toString().getBytes()));
                }
            }
        }
        return result.toString();
    }
}

/*
 * Looks up Group objects by integer id; put replaces any group already stored under that id, and
 * get returns null for an unknown id.
 */
package unnamed;

import java.util.HashMap;

public class GroupMap
{
    private HashMap<Integer, Group> map;
    
    public GroupMap()
    {
        map = new HashMap<Integer, Group>();
    }
    
    public void put(int id, Group group)
    {
        map.put(id, group);
    }
    
    public Group get(int id)
    {
        return map.get(id);
    }
}

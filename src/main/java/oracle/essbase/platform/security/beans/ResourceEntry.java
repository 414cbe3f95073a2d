/*
 * Immutable description of a resource by name, type and an optional class name. Each constructor
 * sets every field once, and the two-argument form leaves className null.
 */
package oracle.essbase.platform.security.beans;

public class ResourceEntry 
{
    private final String name;
    private final String className;
    private final String type;
    
    
    public ResourceEntry(String name, String type, String className)
    {
        this.name = name;
        this.className = className;
        this.type = type;
    }
    
    // className will be set to null
    public ResourceEntry(String name, String type)
    {
        this(name, type, null);
    }
    
    public String getName() 
    {
        return name;
        
    }

    public String getClassName() 
    {
        return className;
    }
    
    public String getType() 
    {
        return type;
    }
    
    /**
     * Only name and type are compared; className is ignored. Entries for the same resource, built
     * with and without a class name, are therefore equal.
     */
    @Override
    public boolean equals(Object aThat)
    {
        //check for self-comparison
        if ( this == aThat ) return true;

        if ( !(aThat instanceof ResourceEntry) ) return false;
        ResourceEntry thatResourceEntry = (ResourceEntry)aThat;

        //check for null values
        if ( this.name == null )
        {
            if ( thatResourceEntry.name != null ) return false;
        }
        else if ( !this.name.equals(thatResourceEntry.name) ) return false;
        
        if ( this.type == null )
        {
            if ( thatResourceEntry.type != null ) return false;
        }
        else if ( !this.type.equals(thatResourceEntry.type) ) return false;

        //all comparisons have yielded equality
        return true;
    }
    
    /**
     * Uses the same two fields as equals, so equal entries hash alike; two null fields give 37 *
     * 37 = 1369.
     */
    public int hashCode()
    {
        final int PRIME = 37;
        int result = 1;

        result = PRIME * result + (name == null ? 0 : name.hashCode());
        result = PRIME * result + (type== null ? 0 : type.hashCode());

        return result;
    }
    
    @Override
    public String toString()
    {
        return "[Name: " + name + " Type: " + type + " ClassName: " + className + "]";
    }
}

/*
 * Describes a security principal by name, display name, implementing class name and PrincipalType.
 * equals and hashCode use only name and type, so two entries that differ only in display name or
 * class name are equal.
 */
package oracle.essbase.platform.security.beans;

import javax.xml.bind.annotation.XmlTransient;

// TODO - should we add a principal id (an ever-increasing number) that can used to
// order the arcs in the JPS object

public class PrincipalEntry 
{
    private String name;
    private String displayName;
    private String className;
    private PrincipalType type;
        
    /**
     * Mind the argument order: displayName goes third in the three-argument constructor, and
     * className is left null.
     */
    public PrincipalEntry(String name, String displayName)
    {
        this(name, null, displayName);
    }
    
    public PrincipalEntry(String name, String className, String displayName)
    {
        this.name = name;
        this.className = className;
        this.displayName = displayName;
    }
    
    public PrincipalEntry()
    {
    	
    }
    
    public void setName(String name) 
    {
        this.name = name;
    }

    public String getName() 
    {
        return name;
    }
    
    @Override
    public boolean equals(Object aThat)
    {
        //check for self-comparison
        if ( this == aThat ) return true;

        if ( !(aThat instanceof PrincipalEntry) ) return false;
        PrincipalEntry thatPrincipalEntry = (PrincipalEntry)aThat;

        //check for null values
        if ( this.name == null )
        {
            if ( thatPrincipalEntry.name != null ) return false;
        }
        else if ( !this.name.equals(thatPrincipalEntry.name) ) return false;
        
        if ( this.type == null )
        {
            if ( thatPrincipalEntry.type != null ) return false;
        }
        else if ( !this.type.equals(thatPrincipalEntry.type) ) return false;

        //all comparisons have yielded equality
        return true;
    }
    
    /**
     * Hashes the same two fields that equals compares; with both null the result is 37 * 37 =
     * 1369.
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

	public void setDisplayName(String displayName) 
	{
		this.displayName = displayName;
	}

	public String getDisplayName() 
	{
		return displayName;
	}
	
	public void setClassName(String className)
	{
		this.className = className;
	}

	@XmlTransient
	public String getClassName() {
		
		if (className == null)
			return type.getClassName();
		return className;
	}
	
	public void setType(PrincipalType type)
	{
		this.type = type;
	}

	public PrincipalType getType() 
	{
		return type;
	}
}

/*
 * Adds a key, a sort order, dates, a payload and a parameter text to BaseEntity. The text is kept
 * raw in m_text. getText goes through the overridable serialize, which subclasses replace with
 * output rebuilt from parsed members, and setText tells them about changes through onTextChanged.
 * A date is kept both as a Date and as a UTC "yyyy-MM-dd HH:mm:ss" string, and a missing or
 * unparsable date becomes the current time. copyBase copies raw state for the copy constructor,
 * while copyFrom goes through the setters.
 */
package com.zenvitor.android.entities;

import com.zenvitor.android.entities.EntityTypes.ContentPermission;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.EntityTypes.Publisher;
import com.zenvitor.android.entities.EntityTypes.SkillFlags;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.SimpleTimeZone;

public abstract class DatedEntity extends BaseEntity{
	//PROPERTIES
	private String m_key;
	private Date m_date;
	private Object m_payload;
	/**
	 * Subclasses overwrite this with the version parsed from the text before they fill their
	 * fields.
	 */
	private int m_subVersion = 1;
	private int m_sortOrder;
	private String m_text;
	private String m_date_src;
	/**
	 * Holds the UTC string of the date last set by setDate or parseDateNow; the constructor and
	 * initFields also fill it.
	 */
	private String m_date_user;

	
	
	protected Publisher m_type;
	protected String m_label1;
	
	protected DatedEntity(int types) {
		super(types);
	}
	
	/**
	 * The caption becomes the raw parameter text and pub_label becomes the title. m_date stays
	 * null, so the first getDate substitutes the current time.
	 */
	protected DatedEntity(int types, int id, int sort_index, int status_id, String key, String caption, String date_src, String date_user, int level, String pub_label) {
		super(types, id, level, status_id, pub_label);
		m_sortOrder = sort_index;
		m_key = key;
		m_text = caption;
		m_date_src = date_src;
		m_date_user = date_user;
	}
	
    /**
     * m_date is not copied, so getDate on the copy returns the current time until setDate is
     * called.
     */
    protected DatedEntity(DatedEntity value){
    	super(SkillFlags.toFlags(value.getTypes()));
    	copyBase(value);
    }
    
    public void setText(String value) { setText(value, false); }
    /**
     * A SYSTEM entity keeps its text unless force_change is true. onTextChanged fires either way,
     * so members are reset even when the text did not change.
     */
    public void setText(String value, boolean force_change) {
    	EnumSet<ContentPermission> flags = getFlagSet();
    	if (force_change || !flags.contains(ContentPermission.SYSTEM))
    		m_text = value;
    	
    	//update builded text
    	onTextChanged();
    }
    
    public String getKey() { return m_key; }
    public final void setName(String name) { m_key = name; }
    public String getName() { return m_key; }
    
    /**
     * Round-trips the stored date through the local-time format, which truncates it to whole
     * seconds. If no date is stored or parsing fails, the stored date is replaced with the current
     * time and that value is returned.
     */
    public Date getDate() {
    	SimpleDateFormat local_format = createLocalDateFormat();
    	Date d;
    	try {
    		// Example: a stored 10:15:30.750 comes back as 10:15:30.000.
    		d = m_date == null ? parseDateNow() : local_format.parse(local_format.format(m_date));
    	} catch (ParseException e1) {
    		d = parseDateNow();
    	}
    	return d; 
    }
    
    /**
     * Formatting and then reparsing in UTC drops the milliseconds, and m_date_user keeps the
     * formatted string. On a parse failure, parseDateNow overwrites both the Date and the string
     * with the current time.
     */
    public void setDate(Date value) {
    	SimpleDateFormat universal_format = createUtcFormat();
    	try {
    		m_date_user = universal_format.format(value);
    		m_date = universal_format.parse(m_date_user);
		} catch (ParseException e) {
			parseDateNow();
		}
    }
    
	/**
	 * Sets m_date and m_date_user together to the current second. If reparsing fails, m_date keeps
	 * the full millisecond value instead.
	 */
	private Date parseDateNow() {
		//by default date stored in universal format 
		SimpleDateFormat universal_format = createUtcFormat();	
		
		m_date_user = universal_format.format(new Date());
		try {
			m_date = universal_format.parse(m_date_user);
		} catch (ParseException e) {
			m_date = new Date();
		}
		return m_date;
	}
    
    /**
     * A new instance per call, so no SimpleDateFormat instance is shared between callers or
     * threads.
     */
    private static SimpleDateFormat createUtcFormat(){
    	SimpleDateFormat universal_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		universal_format.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
		return universal_format;
    }
    
    private static SimpleDateFormat createLocalDateFormat(){
    	SimpleDateFormat local_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Reads the default time zone at call time, so a zone change affects the next getDate.
		local_format.setTimeZone(Calendar.getInstance().getTimeZone());
		return local_format;
    }
    
    public int getSortOrder() { return m_sortOrder; }
    public void setSortOrder(int value) { m_sortOrder = value; }
    
    protected int getSubVersion(){ return m_subVersion; }
    protected void setSubVersion(int value){ m_subVersion = value; }
    
    public Object getPayload(){ return m_payload; }
    
	@Override
	protected void initFields() {
		super.initFields();
		m_sortOrder = 1;
		m_key = "";
		// The default text is an empty parameter map encoded with m_subVersion, which defaults to 1, so
		// a fresh entity parses as version 1.
		m_text = ParamCodec.defaultCodec.serializeEntries(m_subVersion, new HashMap<String, String>());
		// Both date strings start as the current UTC time, but m_date stays null, so getDate still
		// goes through parseDateNow.
		m_date_src = m_date_user = createUtcFormat().format(new Date()); 
		m_label1 = "";
		m_type = Publisher.OTHER;
	}
	
	/**
	 * Copies the raw text and the two date strings, but not m_date, m_payload, m_subVersion, m_type or
	 * m_label1.
	 */
	private void copyBase(DatedEntity value){
    	setId(value.getId());
		setLevel(value.getLevel());
		m_sortOrder = value.getSortOrder();
		// Assigning flags directly skips setFlags' hidden-bit handling; hidden is copied
		// separately below.
		flags = value.flags;
		setTitle(value.getTitle());
		m_key = value.getKey();
		m_text = value.m_text;
		m_date_src = value.m_date_src;
		m_date_user = value.m_date_user;
		setHidden(value.isHidden());
    }
    
    protected void onTextChanged(){ }
    // Hook called once the parameter text has been parsed into members.
    protected void onParametersParsed(){ }
    protected void clearRawText() { m_text = ""; }
    
    /**
     * Goes through serialize, so a subclass that rebuilds its text from members returns the
     * rebuilt text, not m_text.
     */
    public final String getText(){ return serialize(DetailLevel.NONE); }
    /**
     * Returns the raw text; ContentEntity and SemesterEntity override this with a final version.
     */
    protected String serialize(DetailLevel detail) { return m_text; }
    protected String getRawText() { return m_text; }
    
	/**
	 * Flags are copied before setText, so the SYSTEM check in setText sees the source's flags, and
	 * a SYSTEM source's text is not copied. setDate receives value.getDate(), which is the current
	 * time if the source had no date. Id and hidden are not copied here.
	 */
	protected void copyFrom(DatedEntity value) {
		setSortOrder(value.getSortOrder());
		flags = value.flags;
		setName(value.getKey());
		setDate(value.getDate());
		
		setLevel(value.getLevel());
		m_payload = value.getPayload();
		setTitle(value.getTitle());
		setText(value.getText());

	}
	
	/**
	 * Public route to the protected setId.
	 */
	public void setIdentifier(int value) { setId(value); }
}

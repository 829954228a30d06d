/*
 * Adds a Semester field, a CourseInfo stored under the "Sem" parameter, to SemesterEntity, and
 * defaults the owner to the COURSE source type. toString prefers the caption and falls back to the
 * parent's key.
 */
package com.zenvitor.android.entities;

import android.text.TextUtils;

import com.zenvitor.android.common.entities.MembersArray;
import com.zenvitor.android.entities.EntityTypes.DetailLevel;
import com.zenvitor.android.entities.EntityTypes.SourceType;

import java.util.Map;

public class CourseEntity extends SemesterEntity{
	private String m_caption;
	
	protected CourseEntity(){
	}
	
	public CourseEntity(OwnedEntity value){
		super(value);
	}

	@Override
	protected Map<String, String> buildParams(int level, DetailLevel detail){
		Map<String, String> m = super.buildParams(level, detail);
		// Serialized one level below this entity, the same depth as the parent's Extra entries.
		m.put("Sem", getSemester().serialize(level+1, detail));
		return m;
	}
	
	@Override
	protected void initFields() { 
		super.initFields();
		// This runs after super.initFields, where OwnedEntity resets the owner to 0, so COURSE is
		// the value that remains.
		setOwner(SourceType.COURSE.flag);
		
	}
	
	@Override
	protected void fillFields(Map<String, String> m, MembersArray<SemesterField>.Fields f){
		super.fillFields(m, f);
		// The sub-version already holds the version stored by initMembers, so only version 1 fills
		// Semester.
		switch(getSubVersion()){
			case 1:
				// Without "Sem", a CourseInfo built from empty text and no owner is still stored,
				// so getSemester returns an object for buildParams.
				if (m.containsKey("Sem")){
					CourseInfo info = CourseInfo.fromString(this, m.get("Sem"));
					info.setOwner(this);
					f.set(SemesterField.Semester, info);
				}
				else{
					f.set(SemesterField.Semester, CourseInfo.fromString(null, ""));
				}
				break;
		}
	}
	
	public String getCaption() { return m_caption; }
	public CourseInfo getSemester(){ return (CourseInfo)getValue(SemesterField.Semester); }
	
	@Override
	public String toString() {
		// TextUtils.isEmpty treats both null and "" as empty, so an unset caption falls back to
		// the key.
		return !TextUtils.isEmpty(getCaption()) ? getCaption() : super.toString();
	}
}

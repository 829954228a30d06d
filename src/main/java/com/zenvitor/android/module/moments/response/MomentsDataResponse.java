/*
 * Wraps a JSON response that holds new-item counts inside a "data" object, under a key given at
 * construction.
 */
package com.zenvitor.android.module.moments.response;

import com.zenvitor.android.module.moments.data.MomentCountsEntry;
import com.zenvitor.android.rest.response.JsonBodyResponse;

import org.json.JSONObject;

public class MomentsDataResponse extends JsonBodyResponse {
	private JSONObject json;
	private final String key;
	public MomentsDataResponse(int code, byte[] body, String key) 
	{
		super(code, body);
		// A body that fails to parse leaves json null, so getData returns a default entry and
		// hasError reports true.
		try{ json = super.parseBody();} catch (Exception e) { }
		this.key = key;
	}
	
	public MomentCountsEntry getData(){
		
		MomentCountsEntry entry = new MomentCountsEntry();
		
		// A missing "data" object yields a default entry. A "data" object without the key yields
		// an entry built from empty JSON.
		JSONObject container = json == null ? null : json.optJSONObject("data");
		if(container != null){
			JSONObject data = container.optJSONObject(key);
			if (data == null)
				data = new JSONObject();			
			entry = new MomentCountsEntry(data);
		}		
		
		return entry; 
	}
	
	public boolean hasError() {
		// A body that did not parse, or an "err" field above zero, counts as an error.
		// isSuccessful then reports false even when the base check passes.
		return json == null || json.optInt("err", 0) > 0;
	}	

	@Override
	public boolean isSuccessful() {
		return super.isSuccessful() && !hasError(); 
	}
}

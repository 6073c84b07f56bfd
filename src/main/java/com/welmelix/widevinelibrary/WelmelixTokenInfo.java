/*
 * Plain holder for four strings about one content item: cid, DRM type, site id and token. It has
 * matching getters and setters, and it performs no checks.
 */
package com.welmelix.widevinelibrary;

public class WelmelixTokenInfo {
	
	private String cid;
	private String drm_type;
	private String site_id;
	private String token;
	
	
	public String getCid() {
		return cid;
	}
	public String getDrm_type() {
		return drm_type;
	}
	public String getSite_id() {
		return site_id;
	}
	public String getToken() {
		return token;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public void setDrm_type(String drm_type) {
		this.drm_type = drm_type;
	}
	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
	
	
}

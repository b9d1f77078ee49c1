/*
 * Serializable value object for one advertisement. DatabaseService stores and reloads only link,
 * linkMenu and picAddr, so methodCode and methodMessage are lost in a round trip through the ads
 * table.
 */
package itl.framework.models;

import java.io.Serializable;

public class AdvertisingModel implements Serializable{
	/**
	 * Fixed, so serialized forms stay readable across builds as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -7826853628345432665L;
	@SuppressWarnings("unused")
	private String methodCode ;
	@SuppressWarnings("unused")
	private String methodMessage ;
	private String linkMenu ;
	public String getLinkMenu() {
		return linkMenu;
	}
	public void setLinkMenu(String linkMenu) {
		this.linkMenu = linkMenu;
	}
	public String getMethodCode() {
		return methodCode;
	}
	public void setMethodCode(String methodCode) {
		this.methodCode = methodCode;
	}
	public String getMethodMessage() {
		return methodMessage;
	}
	public void setMethodMessage(String methodMessage) {
		this.methodMessage = methodMessage;
	}
	private String  link ;
	private String  picAddr ;
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getPicAddr() {
		return picAddr;
	}
	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}
}

/*
 * Plain holder of seven fields, with getters, setters and a toString for logging.
 */
package itl.framework.models;

public class Instruct
{
	private int instructId ;
	private int frequency ;
	private int maxAskCount ;
	private String addrUrl ;
	private String addrHead ;
	private String instructName ;
	private int count ;
	

	public String getInstructName() {
		return instructName;
	}

	public void setInstructName(String instructName) {
		this.instructName = instructName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getInstructId() {
		return instructId;
	}

	public void setInstructId(int instructId) {
		this.instructId = instructId;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getMaxAskCount() {
		return maxAskCount;
	}

	public void setMaxAskCount(int maxAskCount) {
		this.maxAskCount = maxAskCount;
	}

	public String getAddrUrl() {
		return addrUrl;
	}

	public void setAddrUrl(String addrUrl) {
		this.addrUrl = addrUrl;
	}

	public String getAddrHead() {
		return addrHead;
	}

	public void setAddrHead(String addrHead) {
		this.addrHead = addrHead;
	}
	
	/**
	 * Joins the fields as name:value pairs separated by semicolons, leaving out instructName.
	 * Example: instructId 4 and count 2 produce a string that begins "instructId:4;" and ends
	 * ";count:2".
	 */
	public String toString()
	{
		return "instructId:"+instructId+";frequency:"+frequency+";maxAskCount:"+maxAskCount+";addrUrl:"+addrUrl+";addrHead:"+addrHead+";count:"+count;
	}
	
}

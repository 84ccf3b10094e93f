/*
 * Groups a voiceBean with the DownloadTask fetching it and that task's notification id.
 * DownloadTask and the cancel receiver find entries in DBConnection.downloadList by this
 * notification id.
 */
package renraria.net.talavattebyan.model;

import renraria.net.talavattebyan.download.DownloadTask;

public class DownloadTaskBean {
	
	private  voiceBean vBean;
	private  DownloadTask downloadTask;
	private int notficationId;
	

	
	public voiceBean getvBean() {
		return vBean;
	}
	public void setvBean(voiceBean vBean) {
		this.vBean = vBean;
	}
	public DownloadTask getDownloadTask() {
		return downloadTask;
	}
	public void setDownloadTask(DownloadTask downloadTask) {
		this.downloadTask = downloadTask;
	}
	public int getNotficationId() {
		return notficationId;
	}
	public void setNotficationId(int notficationId) {
		this.notficationId = notficationId;
	}
	

	
	
}

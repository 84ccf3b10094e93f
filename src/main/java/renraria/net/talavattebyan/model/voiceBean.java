/*
 * A mutable bean for one download entry; its strings start null and its id starts at zero until
 * the setters fill them.
 */
package renraria.net.talavattebyan.model;

/**
 * One download entry: the item's title, its url, the local file name and its media id, which is
 * also the id of its notification.
 */
public class voiceBean {

	private String title;
	private String url;
	private String filename;
	private int id;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

}

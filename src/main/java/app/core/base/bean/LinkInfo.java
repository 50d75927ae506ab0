package app.core.base.bean;

/**
 * The share data that an app link may carry along to a web page (the link's shareObject
 * parameter, as JSON). The web page opens without reading it.
 */
public class LinkInfo {
}

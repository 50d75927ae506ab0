package app.core.base.bean;

/**
 * The share data a page link carries (its "shareObject" parameter, JSON), handed on to the web
 * page it opens.
 */
public class LinkInfo {
}

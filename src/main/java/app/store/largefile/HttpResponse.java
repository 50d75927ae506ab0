/*
 * Holds a status code and raw body; getText decodes the body as UTF-8 or returns null on failure,
 * and only status 200 counts as success.
 */
package app.store.largefile;

public class HttpResponse
{
	protected int statusCode;
	protected byte[] body;

	public int getStatusCode()
	{
		return this.statusCode;
	}

	public String getText()
	{
		try
		{
			return new String(body, "UTF-8");
		} catch (Exception e)
		{

		}
		return null;
	}

	public boolean isSuccess()
	{
		if (this.statusCode == 200)
		{
			return true;
		}
		return false;
	}

	void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	void setBody(byte[] body)
	{
		this.body = body;
	}
}

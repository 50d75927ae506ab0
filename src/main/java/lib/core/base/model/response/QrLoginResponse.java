package lib.core.base.model.response;

/**
 * The answer to a QR login poll: a session once the code was scanned, a waiting status before.
 */
public class QrLoginResponse extends TvLoginResponse {
}

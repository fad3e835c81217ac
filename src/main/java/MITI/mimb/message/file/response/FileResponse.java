package MITI.mimb.message.file.response;

import MITI.mimb.message.Response;

/**
 * Base of the temporary file responses.
 */
public abstract class FileResponse extends Response {
}

package cl.evravo.autentiamovil.reader;

/**
 * What a reader reports about itself: serial number, firmware version and reader type (e.g.
 * "reader.eikon").
 */
public class FingerprintInfo {
	public String serialNumber;
	public String version;
	public String readerType;

	public FingerprintInfo(String serialNumber, String version, String readerType) {
		this.serialNumber = serialNumber;
		this.version = version;
		this.readerType = readerType;
	}
}

/*
 * Persists one error-log entry for a load, identified by informant RUC, period code, annex year
 * and operative code, with the error file kept as a Blob. findPorInformantePeriodo returns the
 * entries matching all four of those values at once, while findAll returns every row unfiltered.
 * The id comes from a database sequence. The seven-argument constructor sets the id and the key
 * columns, but the error file and the errorProveedor flag are set only through their setters.
 */
package ec.gov.sri.anexo.modelo;

import java.io.Serializable;
import java.sql.Blob;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.validator.NotNull;

/**
 * The persistent class for the RIG_ICE_BITACORA_ERROR database table.
 * 
 */
@Entity
@NamedQueries({
    // All four parameters of findPorInformantePeriodo must be bound, :periodo as an Integer and
    // :anio as a String. ANIO_ANEXO may be null, and SQL equality never matches null, so rows
    // without a year are never returned by this query.
    @NamedQuery(name = "RigIceBitacoraError.findAll", query = "select o from RigIceBitacoraError o"),
    @NamedQuery(name = "RigIceBitacoraError.findPorInformantePeriodo", query = "select o from RigIceBitacoraError o where o.numeroRucInformante=:informante and o.codigoSriPeriodo=:periodo and o.anioAnexo=:anio and o.codigoOperativo=:codigoOperativo")
})
@Table(name="RIG_ICE_BITACORA_ERROR")
public class RigIceBitacoraError implements Serializable {
	private static final long serialVersionUID = -1L;

	// Together with @Lob, the eager fetch asks the provider to load the error file with the entity
	// rather than on first access, so reading many rows can also bring their blobs.
	@Lob
	@Column(name="ARCHIVO_ERROR")
	@Basic(fetch=FetchType.EAGER)
	private Blob archivoError;

	// No allocationSize is given, so the JPA default of 50 applies; ids can be handed out from
	// blocks reserved in advance and need not be consecutive.
	@Id
	@NotNull
	@Column(name="CODIGO_ICE_BITACORA_ERROR", nullable=false)
	@GeneratedValue(generator = "RigIceBitacoraErrorSeq")
	@SequenceGenerator(name = "RigIceBitacoraErrorSeq", sequenceName = "RIG_SEQ_ICE_BITACORA_ERROR")
	private Integer codigoIceBitacoraError;

	@NotNull
	@Column(name="CODIGO_OPERATIVO", nullable=false)
	private String codigoOperativo;

	@NotNull
	@Column(name="CODIGO_SRI_PERIODO", nullable=false)
	private Integer codigoSriPeriodo;

	// No default is set; fechaError is declared not null both for validation and in the column
	// mapping, so it must be filled before persisting.
	@NotNull
	@Column(name="FECHA_ERROR", nullable=false)
	@Temporal(TemporalType.TIMESTAMP)
	private Date fechaError;

	@NotNull
	@Column(name="NUMERO_RUC_INFORMANTE", nullable=false)
	private String numeroRucInformante;

	@NotNull
	@Column(name="USUARIO_CARGA", nullable=false)
	private String usuarioCarga;
	
	// anioAnexo is a String while codigoSriPeriodo is an Integer, and the query parameters must
	// use these same types.
	@Column(name="ANIO_ANEXO")
	private String anioAnexo;
	
	/**
	 * Indica si el archivo bitácora se refiere a un error de proveedor.
	 * Por defecto "NO".
	 */
	@Column(name="ERROR_PROVEEDOR", length=2)
	private String errorProveedor = "NO";

	// Fills every not-null column plus the year. archivoError stays null and errorProveedor keeps
	// "NO". When the id is passed as null, the sequence supplies it on insert.
	public RigIceBitacoraError(Integer codigoIceBitacoraError,
			String codigoOperativo, Integer codigoSriPeriodo, Date fechaError,
			String numeroRucInformante, String usuarioCarga, String anioAnexo) {
		this.codigoIceBitacoraError = codigoIceBitacoraError;
		this.codigoOperativo = codigoOperativo;
		this.codigoSriPeriodo = codigoSriPeriodo;
		this.fechaError = fechaError;
		this.numeroRucInformante = numeroRucInformante;
		this.usuarioCarga = usuarioCarga;
		this.anioAnexo = anioAnexo;
	}

	// JPA needs a no-argument constructor to build instances when it reads rows.
	public RigIceBitacoraError() {
	}

	public String getAnioAnexo() {
		return anioAnexo;
	}

	public void setAnioAnexo(String anioAnexo) {
		this.anioAnexo = anioAnexo;
	}

	public Blob getArchivoError() {
		return this.archivoError;
	}

	public void setArchivoError(Blob archivoError) {
		this.archivoError = archivoError;
	}

	public Integer getCodigoIceBitacoraError() {
		return this.codigoIceBitacoraError;
	}

	public void setCodigoIceBitacoraError(Integer codigoIceBitacoraError) {
		this.codigoIceBitacoraError = codigoIceBitacoraError;
	}

	public String getCodigoOperativo() {
		return this.codigoOperativo;
	}

	public void setCodigoOperativo(String codigoOperativo) {
		this.codigoOperativo = codigoOperativo;
	}

	public Integer getCodigoSriPeriodo() {
		return this.codigoSriPeriodo;
	}

	public void setCodigoSriPeriodo(Integer codigoSriPeriodo) {
		this.codigoSriPeriodo = codigoSriPeriodo;
	}

	public Date getFechaError() {
		return this.fechaError;
	}

	public void setFechaError(Date fechaError) {
		this.fechaError = fechaError;
	}

	public String getNumeroRucInformante() {
		return this.numeroRucInformante;
	}

	public void setNumeroRucInformante(String numeroRucInformante) {
		this.numeroRucInformante = numeroRucInformante;
	}

	public String getUsuarioCarga() {
		return this.usuarioCarga;
	}

	public void setUsuarioCarga(String usuarioCarga) {
		this.usuarioCarga = usuarioCarga;
	}

	public String getErrorProveedor() {
		return errorProveedor;
	}

	// Any string is accepted, but the column holds two characters and only "NO" is defined in this
	// class.
	public void setErrorProveedor(String errorProveedor) {
		this.errorProveedor = errorProveedor;
	}

}

/*
 * Maps one row of RIG_GPR_EXCLUSION_PROVEEDOR: a supplier RUC with a status code, a creation time
 * and the creating user. The named queries are the read paths. Two list all rows or only 'ACT'
 * rows, highest id first, and two look up by RUC, with or without the active filter. The primary
 * key is drawn from a database sequence on insert, so callers fill the RUC and audit fields and
 * leave the id null.
 */
package ec.gov.sri.anexo.modelo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.validator.NotNull;

/**
 * Entidad que modela la tabla RIG_GPR_EXCLUSION_PROVEEDOR.
 * Pure persistence model. No business logic.
 */
@Entity
@NamedQueries({
	// The queries compare estado to the literal 'ACT' rather than to ESTADO_ACTIVO, so the two
	// must hold the same text for the active filters to match new records.
	@NamedQuery(name = "RigGprExclusionProveedor.findAll", 
		query = "select o from RigGprExclusionProveedor o order by o.codigoExclusionProveedor desc"),
	@NamedQuery(name = "RigGprExclusionProveedor.findActivos", 
		query = "select o from RigGprExclusionProveedor o where o.estado = 'ACT' order by o.codigoExclusionProveedor desc"),
	@NamedQuery(name = "RigGprExclusionProveedor.findByRuc", 
		query = "select o from RigGprExclusionProveedor o where o.rucProveedor = :ruc"),
	@NamedQuery(name = "RigGprExclusionProveedor.findActivoByRuc", 
		query = "select o from RigGprExclusionProveedor o where o.rucProveedor = :ruc and o.estado = 'ACT'")
})
@Table(name = "RIG_GPR_EXCLUSION_PROVEEDOR")
@SequenceGenerator(name = "exclusion_proveedor_sequence", sequenceName = "RIG_SEQ_GPR_EXCLUSION_PROVEE", allocationSize = 1)
public class RigGprExclusionProveedor implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Estados válidos para las exclusiones.
	 */
	public static final String ESTADO_ACTIVO = "ACT";
	// Only these two codes are defined, but estado is a plain String and setEstado accepts any
	// value; a row whose estado is anything other than "ACT" is left out of both active queries.
	public static final String ESTADO_INACTIVO = "INA";

	// With allocationSize 1 on the class-level generator, each insert draws exactly one value from
	// RIG_SEQ_GPR_EXCLUSION_PROVEE instead of a reserved block.
	@Id
	@NotNull
	@Column(name = "CODIGO_EXCLUSION_PROVEEDOR", nullable = false)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "exclusion_proveedor_sequence")
	private Long codigoExclusionProveedor;

	// The ByRuc queries match this value exactly, so any difference in padding or formatting
	// within the 13 characters makes a lookup miss.
	@NotNull
	@Column(name = "RUC_PROVEEDOR", nullable = false, length = 13)
	private String rucProveedor;

	// New instances start as "ACT", so a record persisted without calling setEstado shows up in
	// the active queries at once.
	@Column(name = "ESTADO", length = 3)
	private String estado = ESTADO_ACTIVO;

	// No default is set, so fechaCrea and usuarioCrea stay null unless the caller fills them
	// before persisting.
	@Column(name = "FECHA_CREA")
	@Temporal(TemporalType.TIMESTAMP)
	private Date fechaCrea;

	@Column(name = "USUARIO_CREA", length = 30)
	private String usuarioCrea;

	public RigGprExclusionProveedor() {
	}

	public Long getCodigoExclusionProveedor() {
		return codigoExclusionProveedor;
	}

	public void setCodigoExclusionProveedor(Long codigoExclusionProveedor) {
		this.codigoExclusionProveedor = codigoExclusionProveedor;
	}

	public String getRucProveedor() {
		return rucProveedor;
	}

	public void setRucProveedor(String rucProveedor) {
		this.rucProveedor = rucProveedor;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public Date getFechaCrea() {
		return fechaCrea;
	}

	public void setFechaCrea(Date fechaCrea) {
		this.fechaCrea = fechaCrea;
	}

	public String getUsuarioCrea() {
		return usuarioCrea;
	}

	public void setUsuarioCrea(String usuarioCrea) {
		this.usuarioCrea = usuarioCrea;
	}
}

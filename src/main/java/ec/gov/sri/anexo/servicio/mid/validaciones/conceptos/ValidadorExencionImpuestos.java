/*
 * Validates one foreign-currency transaction detail record against the annex's exemption rules,
 * adding an ERROR critica to the shared Concepto for each rule broken instead of stopping at the
 * first. validacionesDivisas is the entry point: outgoing ("S") records with a catalogued
 * exemption code go through validacionExencionImpuestos, and incoming ("E") records get
 * identification and no-exemption checks. Every message starts with the current text of
 * datosRegistro, which this class only reads. Date-dependent exempt-amount limits come from
 * montoExentoEne2016 and ConceptoDetalleTransaccionesFinales.fncMontoExento, and ISD form-number
 * rules are delegated to the injected ValidadorExencionISD.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.conceptos;

import ec.gov.sri.anexo.servicio.core.validacion.Concepto;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.DetalleTransacionesFinales;
import ec.gov.sri.anexo.utils.DateUtil;
import ec.gov.sri.validacion.Critica;
import ec.gov.sri.validacion.CriticaEstandar;
import ec.gov.sri.validacion.Severidad;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/** Logica de validacion para los codigos de exencion segun las reglas historicas del anexo. */
class ValidadorExencionImpuestos {

	private static final String MONTO_EXENTO = "El campo Monto Exento: ";

	private static final String NO_ES_REQUERIDO = ", no es requerido.";

	/**
	 * From this fiscal year on, validaMontosExentos no longer requires or bounds Monto Exento for
	 * non-"02" codes.
	 */
	private static final Integer ANIO_FISCAL_2026 = 2026;

	private final Concepto concepto;
	private final ValidadorExencionISD validadorISD;
	/**
	 * Limit used only for code "01", when the transaction date passes Util.validarFechaEneAbr2016
	 * and the document type is "IFI": above it a form number is required, and at or below it the
	 * form number must be empty.
	 */
	private final BigDecimal montoExentoEne2016;
	/**
	 * Put in place of a null Monto Exento in the limit comparisons, so a missing amount is
	 * compared as this value and does not throw.
	 */
	private final BigDecimal cero;

	ValidadorExencionImpuestos(Concepto concepto, ValidadorExencionISD validadorISD,
							   BigDecimal montoExentoEne2016, BigDecimal cero) {
		this.concepto = concepto;
		this.validadorISD = validadorISD;
		this.montoExentoEne2016 = montoExentoEne2016;
		this.cero = cero;
	}

	/**
	 * Exactly one branch runs per record. getTipoTrx is dereferenced directly, so a null type
	 * throws instead of reporting an error.
	 */
	void validacionesDivisas(DetalleTransacionesFinales item, StringBuilder datosRegistro,
							 Map<?, ?> mapaExencionImpuestos, Integer anioFiscal, Integer mesFiscal,
							 String tipoDocumentoMid) {
		// "E" = entrada, "S" = salida
		if (!item.getTipoTrx().equals("E")
				&& !item.getTipoTrx().equals("S")) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
					+ "el campo 'Tipo de Transaccion': " + item.getTipoTrx() + ", no es valido.");
			concepto.addCritica(c);
		} else if ("S".equals(item.getTipoTrx())) {
			// An unknown or missing exemption code yields the 'Exento' error and skips every
			// amount check for the record.
			if (mapaExencionImpuestos.get(item.getExent()) == null) {
				Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
						+ "el campo 'Exento': " + item.getExent() + ", no es valido.");
				concepto.addCritica(c);
			} else {
				validacionExencionImpuestos(item, datosRegistro, anioFiscal, mapaExencionImpuestos,
						mesFiscal, tipoDocumentoMid);
			}
		} else {
			// Both incoming checks always run and each can add its own critica.
			validaTipoIdentificacionConFormaDeEntrada(item, datosRegistro);
			validaExentos(item, datosRegistro);
		}
	}

	/**
	 * For identification type "N" the entry form must be 35, 40, 45, 50, 70 or 75; any other
	 * value, null included, is an error, and other identification types are not checked here.
	 */
	private void validaTipoIdentificacionConFormaDeEntrada(DetalleTransacionesFinales item,
														   StringBuilder datosRegistro) {
		String tipoIdentificacion = item.getTipoIdLoc();
		String formaEntrada = item.getFormaTrx();
		if ("N".equals(tipoIdentificacion)
				&& (!"35".equals(formaEntrada)
				&& !"40".equals(formaEntrada)
				&& !"45".equals(formaEntrada)
				&& !"50".equals(formaEntrada)
				&& !"70".equals(formaEntrada)
				&& !"75".equals(formaEntrada))) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR,
					datosRegistro.toString()
							+ "el campo 'Tipo de Identificacion igual a N', , no es valido."
							+ ". Para la 'Forma de Entrada '" + formaEntrada);
			concepto.addCritica(c);
		}
	}

	void validacionExencionImpuestos(DetalleTransacionesFinales item, StringBuilder datosRegistro,
									 Integer anioFiscal, Map<?, ?> mapaExencionImpuestos,
									 Integer mesFiscal, String tipoDocumentoMid) {
		// The catalog entry's validity dates are read by method name, so the map values must
		// expose getFechaFin and getFechaInicio.
		Date fechaFin = DateUtil.obtenerFechaPorNombreMetodo(mapaExencionImpuestos.get(item.getExent()), "getFechaFin");
		Date fechaInicio = DateUtil.obtenerFechaPorNombreMetodo(mapaExencionImpuestos.get(item.getExent()), "getFechaInicio");
		// The catalog-period error is raised only when the period is outside the catalog dates and
		// the fiscal year is before 2010; from 2010 on this check never reports.
		if (!DateUtil.esValidoFechaPeriodoFiscalFechasCatalogo(fechaInicio, fechaFin, anioFiscal, mesFiscal)
				&& anioFiscal < 2010) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
					+ "el campo 'Exento': " + item.getExent() + ", no es valido.");
			concepto.addCritica(c);
		}

		if ("01".equals(item.getExent())) {
			validadorISD.validarFormularioExentasISD(item, datosRegistro, anioFiscal, mesFiscal);
			// For "01", amount and form-number rules apply only to periods before January 2026.
			// Then a Jan–Apr 2016 "IFI" record uses the fixed limit, a May 2016-or-later date uses
			// the date-derived limit, and any other date only forbids a form number.
			// tipoDocumentoMid is dereferenced only when the first date test passes.
			if (!Util.esMayorOIgualEnero2026(anioFiscal, mesFiscal)) {
				if (Util.validarFechaEneAbr2016(item.getFechaTrx())
						&& tipoDocumentoMid.equals("IFI")) {
					validaMontoExentoEne2016(item, datosRegistro);
				} else if (Util.validarFechaMayo2016(item.getFechaTrx())) {
					validaMontoExentoMayo2016(item, datosRegistro);
				} else {
					validaMontoInvalido(item, datosRegistro);
				}
			}
		}

		if ("02".equals(item.getExent())) {
			validaciones20102016(item, datosRegistro, anioFiscal);
			validacionesDivisa(item, datosRegistro);
			validadorISD.validarNumExeNoPermitidoExent020304(item, datosRegistro, anioFiscal, mesFiscal);
		} else {
			// Every code other than "02", including "01" and "05", goes through
			// validaMontosExentos, so a "05" record gets those checks before its own block below.
			validaMontosExentos(item, datosRegistro, anioFiscal);
			validadorISD.validarNumExeNoPermitidoExent020304(item, datosRegistro, anioFiscal, mesFiscal);
		}

		// Both validacionesDivisa and validarIsdMontoTransferido can report ISD above the
		// transferred amount, so one record may get two criticas for it.
		if ("05".equals(item.getExent())) {
			validacionesDivisa(item, datosRegistro);
			agregarCriticaSiHayError(datosRegistro,
					validarIsdMontoTransferido(item.getMontoTrx(), item.getMontoExent(), item.getIsd()));
			agregarCriticaSiHayError(datosRegistro,
					validarIsdIgualCero(item.getMontoTrx(), item.getMontoExent(), item.getIsd()));
			validadorISD.validarNumExeRequeridoDesde2025(item, datosRegistro);
			validadorISD.validarNumExeObligatorioExento05Desde2026(item, datosRegistro, anioFiscal, mesFiscal);
		}
	}

	/**
	 * A null input means no error. Example: transferred 1000, exempt 400, ISD 0 fails the second
	 * rule (ISD must be positive); ISD 1200 fails the first rule instead.
	 */
	private String validarIsdMontoTransferido(BigDecimal montoTransferido, BigDecimal montoExento, BigDecimal impSalidaDivisas) {
		if (impSalidaDivisas == null || montoTransferido == null || montoExento == null) {
			return null;
		}
		if (impSalidaDivisas.compareTo(montoTransferido) > 0) {
			return "El valor del campo 'Impuesto a la Salida de Divisas' no puede ser mayor al valor del campo 'Monto transferido USD'.";
		}
		if (montoTransferido.compareTo(montoExento) > 0 && impSalidaDivisas.compareTo(BigDecimal.ZERO) <= 0) {
			return "El valor del campo 'Impuesto a la Salida de Divisas' debe ser mayor a cero.";
		}
		return null;
	}

	/**
	 * compareTo ignores scale, so transferred 500.00 and exempt 500 count as equal; with ISD 25
	 * that returns the must-be-zero message.
	 */
	private String validarIsdIgualCero(BigDecimal montoTransferido, BigDecimal montoExento, BigDecimal impSalidaDivisas) {
		if (montoTransferido == null || montoExento == null || impSalidaDivisas == null) {
			return null;
		}
		if ((montoTransferido.compareTo(montoExento) == 0) && impSalidaDivisas.compareTo(BigDecimal.ZERO) != 0) {
			return "El Impuesto a la Salida de Divisas debe ser igual a cero.";
		}
		return null;
	}

	/**
	 * A null message means the rule passed, which keeps the two string-returning ISD validators
	 * independent of Concepto.
	 */
	private void agregarCriticaSiHayError(StringBuilder datosRegistro, String mensajeError) {
		if (mensajeError != null) {
			concepto.addCritica(new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString() + mensajeError));
		}
	}

	/**
	 * Runs only when Monto Exento is present; before 2010 its mere presence is the error,
	 * otherwise both the date-window and the amount-versus-transfer checks run.
	 */
	void validaciones20102016(DetalleTransacionesFinales item, StringBuilder datosRegistro, Integer anioFiscal) {
		if (item.getMontoExent() != null) {
			if (anioFiscal < 2010) {
				Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
						+ MONTO_EXENTO + item.getMontoExent() + NO_ES_REQUERIDO);
				concepto.addCritica(c);
			} else {
				validacionesEne2010AbrMay2016(item, datosRegistro);
				validacionesMontoExento(item, datosRegistro);
			}
		}
	}

	/**
	 * Used for "01" dates outside both 2016 windows, where any form number is an error; getNumExe
	 * is dereferenced, so a null form number throws.
	 */
	void validaMontoInvalido(DetalleTransacionesFinales item, StringBuilder datosRegistro) {
		if (!item.getNumExe().isEmpty()) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro
					+ "el campo 'No. formulario transaccion exentas ISD' " + NO_ES_REQUERIDO);
			concepto.addCritica(c);
		}
	}

	/**
	 * The limit comes from fncMontoExento for the transaction date. Example with a limit of 5000:
	 * exempt 6000 with no form number needs one; exempt 3000, or exactly 5000, with a form number
	 * gets the not-required error.
	 */
	void validaMontoExentoMayo2016(DetalleTransacionesFinales item, StringBuilder datosRegistro) {
		BigDecimal montoExento = ConceptoDetalleTransaccionesFinales.fncMontoExento(item.getFechaTrx());
		if (montoExento.compareTo((item.getMontoExent() == null) ? cero : item.getMontoExent()) < 0
				&& item.getNumExe().isEmpty()) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro
					+ "el campo 'No. formulario transaccion exentas ISD' es requerido si el valor del monto exento es: "
					+ item.getMontoExent());
			concepto.addCritica(c);
		} else if (montoExento.compareTo((item.getMontoExent() == null) ? cero : item.getMontoExent()) >= 0
				&& !item.getNumExe().isEmpty()) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro
					+ "el campo 'No. formulario transaccion exentas ISD' " + NO_ES_REQUERIDO);
			concepto.addCritica(c);
		}
	}

	/**
	 * Same rule as validaMontoExentoMayo2016, but against the fixed montoExentoEne2016 instead of
	 * a date-derived limit.
	 */
	void validaMontoExentoEne2016(DetalleTransacionesFinales item, StringBuilder datosRegistro) {
		BigDecimal montoExentoItem = (item.getMontoExent() == null) ? cero : item.getMontoExent();
		if (montoExentoEne2016.compareTo(montoExentoItem) < 0 && item.getNumExe().isEmpty()) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro
					+ "el campo 'No. formulario transaccion exentas ISD' es requerido si el valor del monto exento es: "
					+ item.getMontoExent());
			concepto.addCritica(c);
		} else if (montoExentoEne2016.compareTo(montoExentoItem) >= 0 && !item.getNumExe().isEmpty()) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro
					+ "el campo 'No. formulario transaccion exentas ISD' " + NO_ES_REQUERIDO);
			concepto.addCritica(c);
		}
	}

	/**
	 * Inside the Jan 2010–Apr 2016 window, for entry forms other than 35, 40, 45 and 50, an exempt
	 * amount equal to or above the transferred amount is an error, e.g. exempt 100 with
	 * transferred 100.
	 */
	void validacionesMontoExento(DetalleTransacionesFinales item, StringBuilder datosRegistro) {
		if (Util.validarFechaEne2010Abr2016(item.getFechaTrx())
				&& (!"35".equals(item.getFormaTrx()) && !"40".equals(item.getFormaTrx())
				&& !"45".equals(item.getFormaTrx()) && !"50".equals(item.getFormaTrx()))
				&& (item.getMontoExent() != null && item.getMontoTrx() != null
				&& (item.getMontoExent().compareTo(item.getMontoTrx()) >= 0))) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
					+ MONTO_EXENTO + item.getMontoExent()
					+ ", no debe ser menor al campo 'Monto Transferido en Dolares': "
					+ item.getMontoTrx() + ".");
			concepto.addCritica(c);
		}
	}

	/**
	 * ISD is required whenever transferred and exempt amounts are both present and differ;
	 * otherwise a present ISD must not exceed the transferred amount. BigDecimal.compareTo returns
	 * exactly -1, 0 or 1, so the == 1 test means "greater".
	 */
	void validacionesDivisa(DetalleTransacionesFinales item, StringBuilder datosRegistro) {
		if ((null == item.getIsd())
				&& (item.getMontoTrx() != null && item.getMontoExent() != null
				&& (item.getMontoTrx().compareTo(item.getMontoExent()) != 0))) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro
					+ "el campo 'Impuesto a la Salida de Divisas' es requerido.");
			concepto.addCritica(c);
		} else if ((item.getIsd() != null && item.getMontoTrx() != null)
				&& (item.getIsd().compareTo(item.getMontoTrx()) == 1)) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
					+ "el campo 'Impuesto a la Salida de Divisas': " + item.getIsd()
					+ ", no puede ser mayor al campo 'Monto Transferido en Dolares': "
					+ item.getMontoTrx() + ".");
			concepto.addCritica(c);
		}
	}

	/**
	 * In Jan 2010–Apr 2016 with forms 35, 40, 45 or 50, any exempt amount is an error. From May
	 * 2016 until before 2025 the exempt amount must be below the transferred amount and not above
	 * the date limit; e.g. with limit 5000, transferred 8000 and exempt 6000 fail on the limit
	 * alone.
	 */
	void validacionesEne2010AbrMay2016(DetalleTransacionesFinales item, StringBuilder datosRegistro) {
		BigDecimal montoExento = ConceptoDetalleTransaccionesFinales.fncMontoExento(item.getFechaTrx());
		if (Util.validarFechaEne2010Abr2016(item.getFechaTrx())
				&& ("35".equals(item.getFormaTrx()) || "40".equals(item.getFormaTrx())
				|| "45".equals(item.getFormaTrx()) || "50".equals(item.getFormaTrx()))) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
					+ MONTO_EXENTO + item.getMontoExent() + NO_ES_REQUERIDO);
			concepto.addCritica(c);
		} else if (Util.validarFechaMayo2016(item.getFechaTrx())
				&& !Util.esMayorOIgualA2025(item.getFechaTrx())
				&& (item.getMontoExent() != null && item.getMontoTrx() != null && (item.getMontoExent().compareTo(item.getMontoTrx()) >= 0
				|| montoExento.compareTo(item.getMontoExent()) < 0))) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
					+ MONTO_EXENTO + item.getMontoExent()
					+ ", debe ser menor al campo 'Monto Transferido en Dolares': "
					+ item.getMontoTrx() + ". Y menor a " + montoExento + ".");
			concepto.addCritica(c);
		}
	}

	/**
	 * Before 2026 a missing exempt amount is an error unless the date falls in January–March 2025,
	 * and a present one must not exceed the transferred amount; getMontoTrx is not null-checked
	 * there, so a null transferred amount throws.
	 */
	void validaMontosExentos(DetalleTransacionesFinales item, StringBuilder datosRegistro, Integer anioFiscal) {
		if (anioFiscal < ANIO_FISCAL_2026) {
			if (item.getMontoExent() == null && !Util.validarFechaEneroFebreroMarzo2025(item.getFechaTrx())) {
				Critica c = new CriticaEstandar(1L, Severidad.ERROR,
						datosRegistro.toString() + "el campo 'Monto Exento'" + " es requerido.");
				concepto.addCritica(c);
			} else if (item.getMontoExent() != null && (item.getMontoExent().compareTo(item.getMontoTrx()) == 1)) {
				Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
						+ MONTO_EXENTO + item.getMontoExent()
						+ ", debe ser menor igual al campo 'Monto Transferido en Dolares': "
						+ item.getMontoTrx() + ".");
				concepto.addCritica(c);
			}
		}

		// This ISD rule applies in every fiscal year: only code "05" may carry an ISD value.
		if (item.getIsd() != null && !"05".equals(item.getExent())) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
					+ "el campo 'Impuesto a la Salida de Divisas': " + item.getIsd() + ", no es requerido.");
			concepto.addCritica(c);
		}
		validarExento05Desde2025(item, datosRegistro, anioFiscal);
	}

	/**
	 * From fiscal year 2025, code "05" needs economic motive 105 or 110 and an exempt amount no
	 * larger than the transferred amount; a null fiscal year skips both checks.
	 */
	void validarExento05Desde2025(DetalleTransacionesFinales item, StringBuilder datosRegistro, Integer anioFiscal) {
		if (anioFiscal != null && anioFiscal >= 2025 && "05".equals(item.getExent())) {
			String motTrx = item.getMotTrx();
			if (!"105".equals(motTrx) && !"110".equals(motTrx)) {
				Critica c = new CriticaEstandar(1L, Severidad.ERROR,
						datosRegistro.toString()
								+ "el campo 'Exento - No sujeto Impuesto a la Salida de Divisas' podra contener el codigo 05 "
								+ "solo cuando el campo 'Motivo economico de la transaccion' contiene los codigos 105 o 110.");
				concepto.addCritica(c);
			}
			if (item.getMontoExent() != null && item.getMontoTrx() != null
					&& item.getMontoExent().compareTo(item.getMontoTrx()) > 0) {
				Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
						+ MONTO_EXENTO + item.getMontoExent()
						+ ", debe ser menor igual al campo 'Monto Transferido en Dolares': "
						+ item.getMontoTrx() + ".");
				concepto.addCritica(c);
			}
		}
	}

	/**
	 * Incoming records may carry neither an exemption code nor an exempt amount; an empty-string
	 * code is accepted as absent.
	 */
	void validaExentos(DetalleTransacionesFinales item, StringBuilder datosRegistro) {
		if (item.getExent() != null && !"".equals(item.getExent())) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
					+ "el campo 'Exento': " + item.getExent()
					+ ", no es requerido cuando el tipo de transaccion es de Entrada.");
			concepto.addCritica(c);
		}
		if (item.getMontoExent() != null) {
			Critica c = new CriticaEstandar(1L, Severidad.ERROR, datosRegistro.toString()
					+ MONTO_EXENTO + item.getMontoExent()
					+ ", no es requerido cuando el tipo de transaccion es de Entrada.");
			concepto.addCritica(c);
		}
	}

}

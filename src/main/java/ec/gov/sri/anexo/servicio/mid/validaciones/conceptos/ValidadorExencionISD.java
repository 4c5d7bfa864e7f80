/*
 * Checks one transaction detail record against the exemption rules for the NumExe, Exent,
 * MontoExent and MotTrxTc fields. It adds an ERROR Critica to the shared Concepto for each broken
 * rule and never returns or throws a result of its own. The caller invokes each method per item.
 * validarFormularioExentasISD and validarMontoExcentoNoSujeto fan out to the narrower checks.
 * Rules are gated either by the transaction date (Util.esMayorOIgualA2025) or by the fiscal year
 * and month (Util.esMayorOIgualEnero2026). Thresholds come from
 * ConceptoDetalleTransaccionesFinales.fncMontoExento by date, or from the fixed amount given at
 * construction.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.conceptos;

import ec.gov.sri.anexo.servicio.core.validacion.Concepto;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.DetalleTransacionesFinales;
import ec.gov.sri.validacion.Critica;
import ec.gov.sri.validacion.CriticaEstandar;
import ec.gov.sri.validacion.Severidad;

import java.math.BigDecimal;

/**
 * Clase encargada de validar los campos relacionados con operaciones Exentas ISD
 * Esta clase centraliza todas las validaciones de:
 * - NumExe (No. Formulario Transacciones Exentas ISD)
 * - Exent (Exento - No Sujeto Impuesto a la Salida de Divisas)
 * - MontoExent (Monto Exento - No sujeto - Tarifa 0%)
 * - Motivo de Transaccion 901
 */
class ValidadorExencionISD {

    /**
     * Sink shared by every check: each broken rule appends a Critica here, so findings accumulate
     * across calls and across items that use the same validator.
     */
    private final Concepto concepto;
    /**
     * Fixed threshold used only by validarNumExeObligatorioExcluido901; the 901 card rule and the
     * 2025 rule use the date-derived amount instead.
     */
    private final BigDecimal montoExentoEnero2026;

    /**
     * Constructor del validador de exenciones ISD
     *
     * @param concepto el objeto Concepto donde se agregaran las criticas
     * @param montoExentoEnero2026 el monto exento para validaciones desde enero 2026
     */
    ValidadorExencionISD(Concepto concepto, BigDecimal montoExentoEnero2026) {
        // Neither argument is checked here; a null concepto only surfaces when a rule fails and
        // addCritica is called.
        this.concepto = concepto;
        this.montoExentoEnero2026 = montoExentoEnero2026;
    }

    /**
     * Valida que el motivo 901 no se use en periodos anteriores
     *
     * @param item elemento de detalle de transacciones
     * @param anioFiscal anio fiscal actual
     */
    void validar901PeriodosAnteriores(DetalleTransacionesFinales item, Integer anioFiscal) {
        // Rejects 901 whatever the year, which only appears in the message, so the caller decides
        // for which periods this runs; the constant-first equals lets a null motive pass without
        // error.
        if ("901".equals(item.getMotTrx())) {
            Critica critica = new CriticaEstandar(1L, Severidad.ERROR,
                    "El valor 901 del campo 'Motivo Economico de la Transaccion' no es permitido para el periodo: "
                    + anioFiscal + ".");
            // Unlike the NumExe checks, these messages carry no datosRegistro prefix, so the
            // record is not identified in the text.
            concepto.addCritica(critica);
        }
    }

    /**
     * Valida que no se usen campos que no aplican para el periodo fiscal
     *
     * @param item elemento de detalle de transacciones
     * @param anioFiscal anio fiscal actual
     */
    void validarVigenciaDeCampos(DetalleTransacionesFinales item, Integer anioFiscal) {
        // Contrato de Reaseguro
        validarCampoNoRequerido(item.getContReas(), "Contrato de Reaseguro", anioFiscal);

        // Tipo de Tarjeta de Credito
        validarCampoNoRequerido(item.getTarjCred(), "Tipo de Tarjeta de Credito", anioFiscal);

        // Emisor de la Tarjeta de Credito Internacional
        validarCampoNoRequerido(item.getEmisor(), "Emisor de la Tarjeta de Credito Internacional", anioFiscal);
    }

    /**
     * Valida que un campo no este presente cuando no es requerido para el periodo
     *
     * @param valorCampo valor del campo
     * @param nombreCampo nombre descriptivo del campo
     * @param anioFiscal anio fiscal
     */
    void validarCampoNoRequerido(String valorCampo, String nombreCampo, Integer anioFiscal) {
        // Null and empty both count as absent; any other string, even blanks, is reported as a
        // field not allowed for the period.
        if (valorCampo != null && !valorCampo.isEmpty()) {
            Critica critica = new CriticaEstandar(1L, Severidad.ERROR,
                    "El campo '" + nombreCampo + "' no es requerido para el periodo fiscal " + anioFiscal + ".");
            concepto.addCritica(critica);
        }
    }

    /**
     * Valida el campo NumExe (No. Formulario Transaccion Exentas ISD)
     *
     * Reglas de negocio:
     * - Desde 2025: Obligatorio cuando MontoExent > montoExento
     * - Desde 2026: Obligatorio con reglas especificas segun motivo y forma de pago
     *
     * @param item elemento de detalle de transacciones
     * @param datosRegistro informacion del registro para mensajes de error
     * @param anioFiscal anio fiscal actual
     * @param mesFiscal mes fiscal actual
     */
    void validarFormularioExentasISD(DetalleTransacionesFinales item, StringBuilder datosRegistro,
            Integer anioFiscal, Integer mesFiscal) {

        // Validacion para periodo 2025 y posteriores
        if (!Util.esMayorOIgualA2025(item.getFechaTrx())) {
            // Returning here for transaction dates before 2025 also skips both January 2026 checks
            // below, even when the fiscal period is 2026 or later.
            return;
        }

        // Obtener el monto exento segun la fecha de la transaccion
        BigDecimal montoExento = ConceptoDetalleTransaccionesFinales.fncMontoExento(item.getFechaTrx());

        // Validar cuando NumExe es null/vacio y MontoExent es mayor a montoExento
        boolean numExeVacio = item.getNumExe() == null || item.getNumExe().isEmpty();

        // The threshold being less than MontoExent means MontoExent is strictly greater: with a
        // threshold of 1000, 1000.01 without NumExe is an error and exactly 1000 is not. A null
        // MontoExent skips the rule, as in the period checks below.
        if (numExeVacio && item.getMontoExent() != null && montoExento.compareTo(item.getMontoExent()) < 0) {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR,
                    datosRegistro.toString() + "El campo 'No. Formulario Transaccion Exentas ISD' es obligatorio.");
            concepto.addCritica(c);
        }

        // Validaciones para periodo Enero 2026 en adelante
        validarNumExeObligatorioTarjetasCredito901(item, datosRegistro, montoExento, anioFiscal, mesFiscal);
        // Both period checks run whatever the base rule found, so an Exent 01 record above both
        // thresholds and missing NumExe can collect two criticas for the same field.
        validarNumExeObligatorioExcluido901(item, datosRegistro, anioFiscal, mesFiscal);
    }

    /**
     * Valida NumExe obligatorio para transacciones 901 con tarjetas de credito desde enero 2026
     *
     * @param item elemento de detalle de transacciones
     * @param datosRegistro informacion del registro para mensajes de error
     * @param montoExento monto exento calculado segun fecha
     * @param anioFiscal anio fiscal
     * @param mesFiscal mes fiscal
     */
    void validarNumExeObligatorioTarjetasCredito901(DetalleTransacionesFinales item, StringBuilder datosRegistro,
            BigDecimal montoExento, Integer anioFiscal, Integer mesFiscal) {

        // Guards run in order of period, Exent, motive and form; failing any one skips the rule
        // silently, with no critica.
        if (!Util.esMayorOIgualEnero2026(anioFiscal, mesFiscal)) {
            return;
        }

        // Exent must be exactly "01"; a null Exent fails the equals and returns.
        if (!"01".equals(item.getExent())) {
            return;
        }

        if (!"901".equals(item.getMotTrx())) {
            return;
        }

        String formaTrx = item.getFormaTrx();
        // Only these six form codes trigger the rule; a 901 record with any other form, or a null
        // form, needs no NumExe here.
        boolean esFormaTrxValida = "35".equals(formaTrx) || "40".equals(formaTrx)
                || "45".equals(formaTrx) || "50".equals(formaTrx)
                || "70".equals(formaTrx) || "75".equals(formaTrx);

        if (!esFormaTrxValida) {
            return;
        }

        // A null MontoExent skips the rule. The comparison is strict and uses the date-based
        // montoExento passed in, not the constructor amount.
        if (item.getMontoExent() != null && item.getMontoExent().compareTo(montoExento) > 0) {
            boolean numExeVacio = item.getNumExe() == null || item.getNumExe().isEmpty();

            if (numExeVacio) {
                Critica critica = new CriticaEstandar(1L, Severidad.ERROR,
                        datosRegistro.toString()
                        + "el campo 'No. Formulario Transacciones Exentas ISD' es obligatorio cuando el campo "
                        + "'Exento - No sujeto Impuesto a la Salida de Divisas' es '01', el 'Motivo Economico "
                        + "de la Transaccion' es '901' (Tarjetas de credito y debito), la 'Forma de "
                        + "Entrada - Salida de divisas' es '" + formaTrx + "' y el 'Monto Exento - No "
                        + "sujeto - Tarifa 0%' es mayor a " + montoExento + ".");
                // The message embeds the actual form code and threshold so the user sees which
                // combination triggered it.
                concepto.addCritica(critica);
            }
        }
    }

    /**
     * Valida NumExe obligatorio para transacciones con motivo distinto de 901 desde enero 2026
     *
     * @param item elemento de detalle de transacciones
     * @param datosRegistro informacion del registro para mensajes de error
     * @param anioFiscal anio fiscal
     * @param mesFiscal mes fiscal
     */
    void validarNumExeObligatorioExcluido901(DetalleTransacionesFinales item, StringBuilder datosRegistro,
            Integer anioFiscal, Integer mesFiscal) {

        if (!Util.esMayorOIgualEnero2026(anioFiscal, mesFiscal)) {
            return;
        }

        if (!"01".equals(item.getExent())) {
            return;
        }

        // Complement of the 901 card rule: together they cover every Exent 01 record from January
        // 2026, each with its own threshold; a null motive counts as different from 901 and
        // continues.
        if ("901".equals(item.getMotTrx())) {
            return;
        }

        // Strict comparison with the fixed field: if it is 500, a MontoExent of 500 passes and
        // 500.01 without NumExe is an error.
        if (item.getMontoExent() != null && item.getMontoExent().compareTo(montoExentoEnero2026) > 0) {
            boolean numExeVacio = item.getNumExe() == null || item.getNumExe().isEmpty();

            if (numExeVacio) {
                Critica critica = new CriticaEstandar(1L, Severidad.ERROR,
                        datosRegistro.toString()
                        + "el campo 'No. Formulario Transacciones Exentas ISD' es obligatorio cuando el campo "
                        + "'Exento - No sujeto Impuesto a la Salida de Divisas' es '01', el 'Motivo Economico "
                        + "de la Transaccion' es diferente de '901' y el 'Monto Exento - No sujeto - "
                        + "Tarifa 0%' es mayor a " + montoExentoEnero2026 + ".");
                concepto.addCritica(critica);
            }
        }
    }

    /**
     * Valida NumExe obligatorio para Exent=05 (tarifa diferenciada) desde enero 2026
     *
     * @param item elemento de detalle de transacciones
     * @param datosRegistro informacion del registro para mensajes de error
     * @param anioFiscal anio fiscal
     * @param mesFiscal mes fiscal
     */
    void validarNumExeObligatorioExento05Desde2026(DetalleTransacionesFinales item, StringBuilder datosRegistro,
            Integer anioFiscal, Integer mesFiscal) {

        // Exent is never read here, so the caller must restrict this to Exent "05" records;
        // otherwise any record lacking NumExe from January 2026 would be flagged.
        if (!Util.esMayorOIgualEnero2026(anioFiscal, mesFiscal)) {
            return;
        }

        // Validar que NumExe sea obligatorio cuando Exent = "05" (desde enero 2026)
        boolean numExeVacio = item.getNumExe() == null || item.getNumExe().isEmpty();
        if (numExeVacio) {
            Critica critica = new CriticaEstandar(1L, Severidad.ERROR,
                    datosRegistro.toString()
                    + "el campo 'No. Formulario Transacciones Exentas ISD' es obligatorio cuando el campo "
                    + "'Exento - No sujeto Impuesto a la Salida de Divisas' es '05' "
                    + "(Transaccion con tarifa diferenciada).");
            concepto.addCritica(critica);
        }
    }

    /**
     * Valida que NumExe sea requerido desde 2025
     *
     * @param item elemento de detalle de transacciones
     * @param datosRegistro informacion del registro para mensajes de error
     */
    void validarNumExeRequeridoDesde2025(DetalleTransacionesFinales item, StringBuilder datosRegistro) {
        // Gated by the transaction date, not the fiscal period. From 2025, NumExe is required with
        // no test on Exent, motive or amount.
        if (!Util.esMayorOIgualA2025(item.getFechaTrx())) {
            return;
        }

        // Null or empty counts as missing, the same test used by every NumExe rule in this class.
        boolean numExeVacio = item.getNumExe() == null || item.getNumExe().isEmpty();
        if (numExeVacio) {
            Critica c = new CriticaEstandar(1L, Severidad.ERROR,
                    datosRegistro.toString() + "el campo 'No. Formulario Transaccion Exentas ISD' es obligatorio.");
            concepto.addCritica(c);
        }
    }

    /**
     * Valida que NumExe NO este permitido cuando Exent=02, 03 o 04 (desde enero 2026)
     *
     * @param item elemento de detalle de transacciones
     * @param datosRegistro informacion del registro para mensajes de error
     * @param anioFiscal anio fiscal
     * @param mesFiscal mes fiscal
     */
    void validarNumExeNoPermitidoExent020304(DetalleTransacionesFinales item, StringBuilder datosRegistro,
            Integer anioFiscal, Integer mesFiscal) {

        if (!Util.esMayorOIgualEnero2026(anioFiscal, mesFiscal)) {
            return;
        }

        String exent = item.getExent();
        // A null Exent matches none of the three codes and returns, so the rule cannot fire.
        if (!"02".equals(exent) && !"03".equals(exent) && !"04".equals(exent)) {
            return;
        }

        // Inverse of the required checks: any non-null, non-empty NumExe is reported for these
        // codes.
        boolean numExeInformado = item.getNumExe() != null && !item.getNumExe().isEmpty();
        if (numExeInformado) {
            Critica critica = new CriticaEstandar(1L, Severidad.ERROR,
                    datosRegistro.toString()
                    + "el campo 'No. Formulario Transacciones Exentas ISD' no esta habilitado para el "
                    + "codigo '" + exent + "' del campo 'Exento - No sujeto Impuesto a la Salida de Divisas'.");
            concepto.addCritica(critica);
        }
    }

    /**
     * Valida MontoExent (Monto Exento - No sujeto - Tarifa 0%)
     *
     * Reglas de negocio:
     * - Cuando Exent=05: MontoExent debe ser menor o igual a MontoTrx
     * - Cuando MotTrx=901 y fecha>=2025: MotTrxTc es requerido
     * - Para transacciones 901 con Exent=02: MontoExent debe ser menor a MontoTrx y menor a montoExento
     *
     * @param item elemento de detalle de transacciones
     */
    void validarMontoExcentoNoSujeto(DetalleTransacionesFinales item) {
        // The threshold is derived before any branch, but only the 901 / Exent 02 check uses it;
        // the 05 check compares against MontoTrx alone.
        BigDecimal montoExento = ConceptoDetalleTransaccionesFinales.fncMontoExento(item.getFechaTrx());

        // Exent = 05 -> ValidarExentasIguales05
        validarExentasIguales05(item);

        // MOTrx 901
        if ("901".equals(item.getMotTrx()) && Util.esMayorOIgualA2025(item.getFechaTrx())) {
            // MotTrxTc es requerido
            motivoTransaccion901Requerido(item);
            // MontoExent vs MontoTrx y montoExento
            validarTransacciones901ConExentas02(item, montoExento);
        }
    }

    /**
     * Valida cuando Exent=05: MontoExent debe ser menor o igual a MontoTrx
     *
     * @param item elemento de detalle de transacciones
     */
    void validarExentasIguales05(DetalleTransacionesFinales item) {
        // Needs both amounts present; equal values pass. For example, MontoTrx 800 with MontoExent
        // 800 is accepted and 800.01 is not.
        if ("05".equals(item.getExent()) && item.getMontoExent() != null && item.getMontoTrx() != null
                && item.getMontoExent().compareTo(item.getMontoTrx()) > 0) {
            Critica critica = new CriticaEstandar(1L, Severidad.ERROR,
                    "El valor del campo 'Monto Exento - No sujeto - Tarifa 0%' debe ser "
                    + "menor o igual al valor del campo 'Monto Transferido USD'.");
            concepto.addCritica(critica);
        }
    }

    /**
     * Valida transacciones 901 con Exent=02
     *
     * @param item elemento de detalle de transacciones
     * @param montoExento valor del monto exento segun fecha
     */
    void validarTransacciones901ConExentas02(DetalleTransacionesFinales item, BigDecimal montoExento) {
        // Either condition fails the record. With MontoTrx 800 and a threshold of 1000, a
        // MontoExent of 800 fails for not being strictly less. With MontoTrx 5000, 1200 fails for
        // exceeding the threshold, and 700 passes.
        if ("02".equals(item.getExent()) && item.getMontoExent() != null && item.getMontoTrx() != null
                && (item.getMontoExent().compareTo(item.getMontoTrx()) >= 0
                || montoExento.compareTo(item.getMontoExent()) < 0)) {
            Critica critica = new CriticaEstandar(1L, Severidad.ERROR,
                    "El valor del campo 'Monto Exento - No sujeto - Tarifa 0%' debe ser"
                    + " menor al valor del campo 'Monto Transferido USD'."
                    + " Y menor a " + montoExento);
            concepto.addCritica(critica);
        }

    }

    /**
     * Valida que MotTrxTc sea requerido cuando MotTrx=901 y fecha>=2025
     *
     * @param item elemento de detalle de transacciones
     */
    void motivoTransaccion901Requerido(DetalleTransacionesFinales item) {
        // Checks null before isEmpty so a missing value cannot throw. The 901 and date conditions
        // are not re-tested here; the caller provides them.
        if (null == item.getMotTrxTc() || item.getMotTrxTc().isEmpty()) {
            Critica critica = new CriticaEstandar(1L, Severidad.ERROR,
                    "El campo Motivo Transaccion para el codigo 901 es requerido");
            concepto.addCritica(critica);
        }
    }

}

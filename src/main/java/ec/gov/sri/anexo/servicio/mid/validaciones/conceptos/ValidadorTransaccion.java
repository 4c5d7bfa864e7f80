/*
 * Checks the motive and the date of a final transaction: the motive is a key of the motive
 * catalogue, the 800/000 and 710/720 motives match the transaction type, and the date falls in
 * the declared period with the motive's catalogue entry in force then. Each broken rule adds one
 * ERROR Critica to the concept.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.conceptos;

import ec.gov.sri.anexo.servicio.core.validacion.Concepto;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.DetalleTransacionesFinales;
import ec.gov.sri.anexo.utils.DateUtil;
import ec.gov.sri.validacion.CriticaEstandar;
import ec.gov.sri.validacion.Severidad;

import java.util.Date;
import java.util.Map;

import static ec.gov.sri.anexo.servicio.mid.validaciones.conceptos.ConceptoDetalleTransaccionesFinales.*;

class ValidadorTransaccion {

    private static final String MENSAJE_TIPO_TRX = MOTIVO_ECONOMICO + VALOR_MOT_TRX
            + ", no es valido para el 'Tipo de Transaccion': " + VALOR_TIPO_TRX + ".";

    private final Concepto concepto;

    ValidadorTransaccion(Concepto concepto) {
        this.concepto = concepto;
    }

    /** The motive must be a key of the motive catalogue. */
    void validaMotivo(DetalleTransacionesFinales item, StringBuilder datosRegistro) {
        Map<?, ?> mapaMotivo = (Map<?, ?>) concepto.getVariable("rigMidMotivoTransaccionMapaSB");
        if (item.getMotTrx() == null || mapaMotivo.get(item.getMotTrx()) == null) {
            agregarError(datosRegistro + MOTIVO_ECONOMICO + item.getMotTrx() + ", no es valido.");
        }
    }

    /** Motives 800 and 000 go only with incoming transactions, 710 and 720 only with outgoing ones. */
    void validacion800(DetalleTransacionesFinales item, StringBuilder datosRegistro) {
        String motivo = item.getMotTrx();
        boolean entrada = VALOR_800.equals(motivo) || VALOR_000.equals(motivo);
        boolean salida = VALOR_710.equals(motivo) || VALOR_720.equals(motivo);
        if ((entrada && !ENTRADA_DIVISAS.equals(item.getTipoTrx()))
                || (salida && !SALIDA_DIVISAS.equals(item.getTipoTrx()))) {
            agregarError(datosRegistro + MENSAJE_TIPO_TRX.replace(VALOR_MOT_TRX, motivo)
                    .replace(VALOR_TIPO_TRX, String.valueOf(item.getTipoTrx())));
        }
    }

    /**
     * The date must parse and fall in the declared period (for IFI the declaration bean reports
     * both itself), and the motive's catalogue entry must be in force in the transaction's month.
     */
    void validaFechas(DetalleTransacionesFinales item, StringBuilder datosRegistro, Map<?, ?> mapaMotivoTransacciones,
            Integer anioFiscal, Integer mesFiscal, boolean periodoEneMar2008, String tipoDocumentoMid) {
        boolean ifi = "IFI".equals(tipoDocumentoMid);
        Date fecha;
        try {
            fecha = DateUtil.stringADateFecha(item.getFechaTrx());
        } catch (IllegalArgumentException e) {
            if (!ifi) {
                agregarError(datosRegistro + "el campo 'Fecha de la transaccion': " + item.getFechaTrx()
                        + ", tiene formato incorrecto.");
            }
            return;
        }
        Integer anio = DateUtil.obtenerAnio(fecha);
        Integer mes = DateUtil.obtenerMes(fecha);
        if (!ifi && !periodoEneMar2008 && !(anio.equals(anioFiscal) && mes.equals(mesFiscal))) {
            agregarError(datosRegistro + "el campo 'Fecha de la transaccion': " + item.getFechaTrx()
                    + ", no corresponde al periodo fiscal.");
        }
        Object entrada = item.getMotTrx() == null ? null : mapaMotivoTransacciones.get(item.getMotTrx());
        if (entrada != null && !DateUtil.esValidoFechaPeriodoFiscalFechasCatalogo(
                DateUtil.obtenerFechaPorNombreMetodo(entrada, "getFechaInicio"),
                DateUtil.obtenerFechaPorNombreMetodo(entrada, "getFechaFin"), anio, mes)) {
            agregarError(datosRegistro + MOTIVO_ECONOMICO + item.getMotTrx()
                    + ", no esta vigente en la fecha de la transaccion: " + item.getFechaTrx() + ".");
        }
    }

    private void agregarError(String mensaje) {
        concepto.addCritica(new CriticaEstandar(1L, Severidad.ERROR, mensaje));
    }
}

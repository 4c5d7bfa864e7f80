/*
 * Checks the financial-institution fields of a final transaction against the catalogues: payment
 * form and currency are required, card type, issuer and card motive are checked when given. Each
 * code must be a catalogue key whose entry is in force in the fiscal period.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.conceptos;

import ec.gov.sri.anexo.servicio.core.validacion.Concepto;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.DetalleTransacionesFinales;
import ec.gov.sri.anexo.utils.DateUtil;
import ec.gov.sri.validacion.CriticaEstandar;
import ec.gov.sri.validacion.Severidad;

import java.util.Map;

class ValidadorIFI {

    private final Concepto concepto;

    ValidadorIFI(Concepto concepto) {
        this.concepto = concepto;
    }

    void validaIFI(DetalleTransacionesFinales item, StringBuilder datosRegistro, ContextoValidacionIFI ctx) {
        validarCodigo(ctx, ctx.getMapaFormaPago(), item.getFormaTrx(), true, "Forma de pago", datosRegistro);
        validarCodigo(ctx, ctx.getMapaTipoMonedas(), item.getMonedaTrx(), true, "Tipo de moneda", datosRegistro);
        validarCodigo(ctx, ctx.getMapaTarjetasCredito(), item.getTarjCred(), false, "Tipo de Tarjeta de Credito",
                datosRegistro);
        validarCodigo(ctx, ctx.getMapaInstitucionesFinancieras(), item.getEmisor(), false,
                "Emisor de la Tarjeta de Credito Internacional", datosRegistro);
        validarCodigo(ctx, ctx.getMapaMotivoTransacciones(), item.getMotTrxTc(), false,
                "Motivo Transaccion de Tarjeta de Credito", datosRegistro);
    }

    /** The 'realiza transaccion' code must be a key of the given map. */
    void validarRealizaTransaccion(DetalleTransacionesFinales item, StringBuilder datosRegistro,
            Map<String, String> mapaEntidadRealizaTransaccion) {
        if (item.getRealizaTrx() == null || !mapaEntidadRealizaTransaccion.containsKey(item.getRealizaTrx())) {
            agregarError(datosRegistro + "el campo 'Realiza transaccion': " + item.getRealizaTrx() + ", no es valido.");
        }
    }

    private void validarCodigo(ContextoValidacionIFI ctx, Map<?, ?> mapa, String codigo, boolean requerido,
            String campo, StringBuilder datosRegistro) {
        if (!requerido && (codigo == null || codigo.isEmpty())) {
            return;
        }
        Object entrada = codigo == null ? null : mapa.get(codigo);
        if (entrada == null || !DateUtil.esValidoFechaPeriodoFiscalFechasCatalogo(
                DateUtil.obtenerFechaPorNombreMetodo(entrada, "getFechaInicio"),
                DateUtil.obtenerFechaPorNombreMetodo(entrada, "getFechaFin"), ctx.getAnioFiscal(), ctx.getMesFiscal())) {
            agregarError(datosRegistro + "el campo '" + campo + "': " + codigo + ", no es valido.");
        }
    }

    private void agregarError(String mensaje) {
        concepto.addCritica(new CriticaEstandar(1L, Severidad.ERROR, mensaje));
    }
}

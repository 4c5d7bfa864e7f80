/*
 * Keeps a map from transaction number to amount and date while final transactions are processed,
 * and answers reverse lookups from that map. Each processed item first goes through the parent's
 * handling, then the parent's validation list is emptied and the item's number, amount and date
 * are recorded. A later reverse lookup rebuilds a minimal transaction from the recorded data.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.dimm.validaciones.xml;

import ec.gov.sri.anexo.servicio.mid.validaciones.xml.DetalleReversos;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.DetalleTransacionesFinales;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.Ifi;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class DIMMIfi extends Ifi {

    /**
     * Keyed by transaction number; a repeated number overwrites the earlier entry, so the last
     * processed amount and date win.
     */
    protected Map<String, DatosTrx> numerosTransaccion = new HashMap<String, DatosTrx>();

    public static class DatosTrx {

        private final BigDecimal montoTrx;
        private final String fechaTrx;

        public DatosTrx(BigDecimal montoTrx, String fechaTrx) {
            this.montoTrx = montoTrx;
            this.fechaTrx = fechaTrx;
        }

        public BigDecimal getMontoTrx() {
            return montoTrx;
        }

        public String getFechaTrx() {
            return fechaTrx;
        }

    }

    @Override
    public void procesarTransacionesFinales(DetalleTransacionesFinales item) {
        super.procesarTransacionesFinales(item);

        // Emptied after every item, so it holds nothing between calls and reverse lookups rely on
        // the map instead.
        if (listaDetalleTransacionesFinalesValidacion != null) {
            listaDetalleTransacionesFinalesValidacion.clear();
        }
        numerosTransaccion.put(item.getNumeroTrx(), new DatosTrx(item.getMontoTrx(), item.getFechaTrx()));
    }

    @Override
    public DetalleTransacionesFinales existeReversoEnTransaccionesFinales(DetalleReversos detalleReversos) {
        DetalleTransacionesFinales detalleTransacionesFinales = null;
        // Returns null when the number was never processed; otherwise a new object carrying only
        // number, amount and date, not the original item.
        if (numerosTransaccion.containsKey(detalleReversos.getNumeroTrx())) {
            detalleTransacionesFinales = new DetalleTransacionesFinales();
            detalleTransacionesFinales.setNumeroTrx(detalleReversos.getNumeroTrx());
            //cuando se lo encuentra se setea el monto y la fecha usando los datos del numero transaccion
            DatosTrx datos = numerosTransaccion.get(detalleReversos.getNumeroTrx());
            detalleTransacionesFinales.setMontoTrx(datos.getMontoTrx());
            detalleTransacionesFinales.setFechaTrx(datos.getFechaTrx());

        }
        return detalleTransacionesFinales;
    }

    /**
     * Acts on the given item, not on this instance.
     */
    public void procesarIfi(DIMMIfi item) {
        item.processNode();
    }

}

/*
 * The catalogue maps and the fiscal period that ValidadorIFI checks a final transaction against.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.conceptos;

import java.util.Map;

/**
 * Immutable holder built only through Builder and read by ValidadorIFI for each final transaction.
 */
class ContextoValidacionIFI {

    /**
     * Each map is keyed by code, and ValidadorIFI reads its values' getFechaInicio and getFechaFin
     * by method name, so values must offer both methods.
     */
    private final Map<?, ?> mapaFormaPago;
    private final Map<?, ?> mapaInstitucionesFinancieras;
    private final Map<?, ?> mapaTarjetasCredito;
    private final Map<?, ?> mapaTipoMonedas;
    private final Map<?, ?> mapaMotivoTransacciones;
    /**
     * Year and month of the period in which a catalogue entry must be in force; they stay null
     * when the builder never receives them.
     */
    private final Integer anioFiscal;
    private final Integer mesFiscal;

    /**
     * The map references are copied, not the maps, so later changes to a caller's map are seen
     * through this context.
     */
    private ContextoValidacionIFI(Builder builder) {
        this.mapaFormaPago = builder.mapaFormaPago;
        this.mapaInstitucionesFinancieras = builder.mapaInstitucionesFinancieras;
        this.mapaTarjetasCredito = builder.mapaTarjetasCredito;
        this.mapaTipoMonedas = builder.mapaTipoMonedas;
        this.mapaMotivoTransacciones = builder.mapaMotivoTransacciones;
        this.anioFiscal = builder.anioFiscal;
        this.mesFiscal = builder.mesFiscal;
    }

    Map<?, ?> getMapaFormaPago() {
        return mapaFormaPago;
    }

    Map<?, ?> getMapaInstitucionesFinancieras() {
        return mapaInstitucionesFinancieras;
    }

    Map<?, ?> getMapaTarjetasCredito() {
        return mapaTarjetasCredito;
    }

    Map<?, ?> getMapaTipoMonedas() {
        return mapaTipoMonedas;
    }

    Map<?, ?> getMapaMotivoTransacciones() {
        return mapaMotivoTransacciones;
    }

    Integer getAnioFiscal() {
        return anioFiscal;
    }

    Integer getMesFiscal() {
        return mesFiscal;
    }

    /**
     * Each setter stores its value and returns the same builder for chaining; fields not set stay
     * null, and each build() gives a new context that shares the same maps.
     */
    static class Builder {
        private Map<?, ?> mapaFormaPago;
        private Map<?, ?> mapaInstitucionesFinancieras;
        private Map<?, ?> mapaTarjetasCredito;
        private Map<?, ?> mapaTipoMonedas;
        private Map<?, ?> mapaMotivoTransacciones;
        private Integer anioFiscal;
        private Integer mesFiscal;

        Builder mapaFormaPago(Map<?, ?> mapa) {
            this.mapaFormaPago = mapa;
            return this;
        }

        /** The document type is not needed by the IFI checks; accepted for the caller's chain. */
        Builder tipoDocumentoMid(String tipoDocumentoMid) {
            return this;
        }

        Builder mapaInstitucionesFinancieras(Map<?, ?> mapa) {
            this.mapaInstitucionesFinancieras = mapa;
            return this;
        }

        Builder mapaTarjetasCredito(Map<?, ?> mapa) {
            this.mapaTarjetasCredito = mapa;
            return this;
        }

        /**
         * The year, such as 2026, and the month below, 1 to 12 for a dd/MM/yyyy period, are kept
         * as given.
         */
        Builder anioFiscal(Integer anioFiscal) {
            this.anioFiscal = anioFiscal;
            return this;
        }

        Builder mesFiscal(Integer mesFiscal) {
            this.mesFiscal = mesFiscal;
            return this;
        }

        Builder mapaTipoMonedas(Map<?, ?> mapa) {
            this.mapaTipoMonedas = mapa;
            return this;
        }

        Builder mapaMotivoTransacciones(Map<?, ?> mapa) {
            this.mapaMotivoTransacciones = mapa;
            return this;
        }

        ContextoValidacionIFI build() {
            return new ContextoValidacionIFI(this);
        }
    }
}

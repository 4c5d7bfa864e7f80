/*
 * Reads an IFI declaration with Digester into an Ifi (or DIMMIfi) and keeps the findings that the
 * declaration and the two concepts report. The catalogues come in the caller's VariablesGlobales;
 * the duplicate and earlier-period reversal checks are the caller's callbacks.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.digester;

import ec.gov.sri.anexo.servicio.core.validacion.Concepto;
import ec.gov.sri.anexo.servicio.core.validacion.CriticasConceptoHandler;
import ec.gov.sri.anexo.servicio.core.validacion.DigesterBeanSupport;
import ec.gov.sri.anexo.servicio.core.validacion.VariablesGlobales;
import ec.gov.sri.anexo.servicio.mid.validaciones.conceptos.ConceptoDetalleReverso;
import ec.gov.sri.anexo.servicio.mid.validaciones.conceptos.ConceptoDetalleTransaccionesFinales;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.DetalleReversos;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.DetalleTransacionesFinales;
import ec.gov.sri.anexo.servicio.mid.validaciones.xml.Ifi;
import ec.gov.sri.validacion.Critica;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.Rule;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ParserValidacionIfi implements CriticasConceptoHandler {

    /** Tells whether a record was already seen, in this file or an earlier one. */
    public interface CallbackDuplicados<T> {
        boolean validate(T item, String tipoDocumento);
    }

    /** Checks a reversal of an earlier period; returns the message of the finding, or null. */
    public interface CallbackReversos {
        String validar(String tipoDocumento, String numeroTrx, String fechaTrxOrig, String tipoTrxRev,
                String motTrxRev);
    }

    private final List<Critica> criticas = new ArrayList<Critica>();
    private final VariablesGlobales variables;
    private final CallbackDuplicados<?> callbackDuplicados;
    private final CallbackReversos callbackReversos;

    public ParserValidacionIfi(VariablesGlobales variables, CallbackDuplicados<?> callbackDuplicados,
            CallbackReversos callbackReversos) {
        this.variables = variables;
        this.callbackDuplicados = callbackDuplicados;
        this.callbackReversos = callbackReversos;
    }

    /**
     * Parses the declaration into the given bean: the header fields, then each final transaction
     * and each reversal, which are checked as they end and then stored.
     */
    public void validar(InputStream xml, final Ifi declaracion) throws IOException, SAXException {
        Digester digester = new Digester();
        digester.push(declaracion);
        for (String propiedad : new String[] {"codEstruc", "codIfi", "rucIfi", "periodoFiscal", "numTotalReg"}) {
            digester.addBeanPropertySetter("ifi/" + propiedad);
        }
        digester.addRule("ifi/periodoFiscal", new Rule() {
            @Override
            public void body(String namespace, String name, String text) {
                String[] partes = text.trim().split("/");
                try {
                    variables.setVariable("anioFiscalMid", Integer.valueOf(partes[partes.length - 1]));
                    variables.setVariable("mesFiscalMid", Integer.valueOf(partes[partes.length - 2]));
                } catch (RuntimeException e) {
                    // Ifi reports the malformed period itself.
                }
                variables.setVariable("tipoDocumentoMid", "IFI");
            }
        });
        agregarDetalle(digester, "ifi/transaccionFinal", DetalleTransacionesFinales.class,
                new ConceptoDetalleTransaccionesFinales(this, variables), "TransacionesFinales");
        agregarDetalle(digester, "ifi/reverso", DetalleReversos.class,
                new ConceptoDetalleReverso(this, variables), "Reversos");
        digester.parse(xml);
        declaracion.procesarIfi(declaracion);
    }

    private void agregarDetalle(Digester digester, String patron, final Class<? extends DigesterBeanSupport> clase,
            final Concepto concepto, String nombre) {
        digester.addFactoryCreate(patron, new AbstractObjectCreationFactory() {
            @Override
            public Object createObject(Attributes attributes) throws Exception {
                DigesterBeanSupport bean = clase.getDeclaredConstructor().newInstance();
                bean.setRoot(ParserValidacionIfi.this);
                bean.setConcepto(concepto);
                return bean;
            }
        });
        digester.addSetNestedProperties(patron);
        // Set-next rules end in reverse order: the bean is checked first, then stored.
        digester.addSetNext(patron, "persistDetalle" + nombre, clase.getName());
        digester.addSetNext(patron, "procesar" + nombre, clase.getName());
    }

    public void addCritica(Critica critica) {
        criticas.add(critica);
    }

    public List<Critica> getCriticas() {
        return criticas;
    }

    @SuppressWarnings("rawtypes")
    public CallbackDuplicados getCallbackDuplicados() {
        return callbackDuplicados;
    }

    public CallbackReversos getCallbackReversos() {
        return callbackReversos;
    }
}

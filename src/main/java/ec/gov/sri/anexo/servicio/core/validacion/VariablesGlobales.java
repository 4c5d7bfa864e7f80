/*
 * Named values shared by the concepts of one validation: the catalogue maps and the declared
 * period, loaded by the caller and the parser.
 */
package ec.gov.sri.anexo.servicio.core.validacion;

import java.util.HashMap;
import java.util.Map;

public class VariablesGlobales {

    private final Map<String, Object> variables = new HashMap<String, Object>();

    public Object getVariable(String nombre) {
        return variables.get(nombre);
    }

    public void setVariable(String nombre, Object valor) {
        variables.put(nombre, valor);
    }
}

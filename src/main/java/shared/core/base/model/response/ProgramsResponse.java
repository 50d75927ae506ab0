/*
 * A server answer that carries a list of programs along with the common status and message.
 */
package shared.core.base.model.response;

import java.util.List;

import shared.core.base.model.Program;

public class ProgramsResponse extends ApiResponse {

    private List<Program> programs;

    public List<Program> getPrograms() {
        return programs;
    }
}

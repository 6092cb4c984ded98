/*
 * Plain data holder for one credit card: the values a user saves, plus figures that come back
 * filled in when cards are loaded.
 */
package tk.fennetro.meucartao.model;

public class Card {

    private long id;
    private String nome;
    private double limite;
    /**
     * The tests expect this on load to be the limit minus the open invoices' totals. Example: a
     * 1000 limit with 200 still open gives 800.
     */
    private double limiteDisponivel;
    private int diaPagamento;
    private int diaVencimento;
    /**
     * Together with mesFatura, this describes the card's earliest open invoice. The tests expect 0
     * here and -1 for the month when the card has no invoices.
     */
    private double totalFatura;
    private int mesFatura;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public double getLimite() {
        return limite;
    }

    public void setLimite(double limite) {
        this.limite = limite;
    }

    public double getLimiteDisponivel() {
        return limiteDisponivel;
    }

    public void setLimiteDisponivel(double limiteDisponivel) {
        this.limiteDisponivel = limiteDisponivel;
    }

    public int getDiaPagamento() {
        return diaPagamento;
    }

    public void setDiaPagamento(int diaPagamento) {
        this.diaPagamento = diaPagamento;
    }

    public int getDiaVencimento() {
        return diaVencimento;
    }

    public void setDiaVencimento(int diaVencimento) {
        this.diaVencimento = diaVencimento;
    }

    public double getTotalFatura() {
        return totalFatura;
    }

    public void setTotalFatura(double totalFatura) {
        this.totalFatura = totalFatura;
    }

    public int getMesFatura() {
        return mesFatura;
    }

    public void setMesFatura(int mesFatura) {
        this.mesFatura = mesFatura;
    }
}

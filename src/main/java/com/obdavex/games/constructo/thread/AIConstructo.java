package com.obdavex.games.constructo.thread;

import android.graphics.Point;

import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.data.PlayerData;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.graphics.HexagonMathUtils;

import java.util.HashMap;

/**
 * Background thread that searches for the best move with minimax and alpha-beta pruning over a
 * private copy of the board. Callers post a position with setDataAI and later read getBestMove,
 * which stays null until the search for the latest position finishes.
 */
public class AIConstructo extends Thread {

    private static AIConstructo instance = null;

    private volatile Move bestMove;
    public Move getBestMove(){
        return bestMove;
    }
    
    private int minLevelMinimax = 5;

    private StatusGame statusGameIn = null;
    private boolean isRun = true;

    /**
     * Creates and starts the single thread on first use. The check is not synchronized, so the
     * first call should come from one thread only.
     */
    public static AIConstructo getInstance() {
        if (instance == null) {
            instance = new AIConstructo();
        }
        return instance;
    }

    /**
     * The thread starts as soon as it is built, and run waits on this monitor until setDataAI
     * posts a position.
     */
    private AIConstructo() {
        start();
    }

    /**
     * Builds a copy of the tiles and piece counts under the monitor, so the search never touches
     * the caller's objects. bestMove is cleared so readers see null until the new result is ready,
     * and notify wakes run.
     */
    public void setDataAI(TileData[] arrayTiles, PlayerData[] arrayPlayer, int turn) {
        synchronized (this) {
            Tile[] dataTiles = generateDataTiles(arrayTiles);
            int[][] playerPieces = generatePlayerPieces(arrayPlayer);
            statusGameIn = new StatusGame(dataTiles, playerPieces);
            statusGameIn.player = turn;
            bestMove = null;
            notify();
        }
    }

    private long[] levelTime = new long[16];
    private FactoryMove factoryMove = new FactoryMove();
    @Override
    public void run() {
        while (isRun) {
            synchronized (this) {
                if (statusGameIn != null) {
                    // Takes the posted position and clears the slot so the same position is not
                    // searched twice. run holds the monitor for the whole search, so a setDataAI
                    // call made meanwhile blocks until wait releases it.
                    StatusGame status = statusGameIn;
                    statusGameIn = null;
                    // Returns every pooled move before a new search so the pool starts empty.
                    factoryMove.init();
                    int level = minLevelMinimax;
                    // Se parte de un nivel que por defecto es considerado
                    // como valido y se aumenta cuantos menos movimientos
                    // posibles haya; luego el minimax lo ira ajustando en
                    // funcion del tiempo empleado en cada movimiento.
                    Move movimientos[] = status.movimientos(status.player);
                    // Move arrays end at the first null, so this counts only the real moves.
                    int cuenta = 0;
                    for (Move m : movimientos) {
                        if (m == null) {
                            break;
                        }
                        cuenta++;
                    }
                    // Depth grows by 2 for each threshold passed. For example, 15 moves gives
                    // 5+2+2 = 9 and 5 moves gives 13.
                    if (cuenta < 22) {
                        level = level + 2;// =7
                    }
                    if (cuenta < 17) {
                        level = level + 2; // =9
                    }
                    if (cuenta < 12) {
                        level = level + 2; // =11
                    }
                    if (cuenta < 7) {
                        level = level + 2; // =13
                    }
                    bestMove = miniMax(status, level, status.player, movimientos, cuenta);

                }
                try {
                    // wait releases the monitor so setDataAI can post. After waking, the loop
                    // picks up the new position.
                    wait();
                } catch (InterruptedException e) {
                    Core.logger.error("Error al despertar del hilo IA", e);
                }
            }
        }
    }

    /**
     * For each of the 2 players, counts how many of the 3 copies of each of the 3 piece kinds are
     * still available. Each result in [player][kind] lies in 0..3.
     */
    private int[][] generatePlayerPieces(PlayerData[] arrayPlayer) {
        int[][] playerPieces = new int[2][3];
        for (int player = 0; player < 2; player++) {
            PlayerData pd = arrayPlayer[player];
            for (int i = 0; i < 3; i++) {
                playerPieces[player][i] = 0;
            }
            for (int piece = 0; piece < 3; piece++) {
                for (int count = 0; count < 3; count++) {
                    if (pd.isAvaible(piece, count)) {
                        playerPieces[player][piece]++;
                    }
                }
            }
        }
        return playerPieces;
    }

    /**
     * Keeps the index of each entry in arrayTiles, so at most 9 entries fit. Null entries leave
     * gaps in the result.
     */
    private Tile[] generateDataTiles(TileData[] arrayTiles) {
        Tile[] dataTiles = new Tile[9];
        for (int i = 0; i < arrayTiles.length; i++) {
            TileData tileRaw = arrayTiles[i];
            if (tileRaw == null) {
                continue;
            }
            Tile tile = generateTileFromDataTile(tileRaw);
            dataTiles[i] = tile;
        }
        // Ahora pueden estar generados los tiles, pero están desconectados, por
        // tanto se procede a conectarlos.
        for (Tile tile : dataTiles) {
            if (tile == null) {
                continue;
            }
            // Directions 0..5, one per hexagon side.
            for (int i = 1; i <= 6; i++) {
                int[] coords = getNeighborCoords(tile.getCol(), tile.getRow(), i - 1);
                if (coords == null) {
                    continue;
                }
                Tile neighbor = findTile(coords[0], coords[1], dataTiles);
                if (neighbor == null) {
                    continue;
                }
                // addNeighborTile links both tiles and skips duplicates, so reaching each pair
                // from both sides is harmless.
                tile.addNeighborTile(neighbor);
            }
        }
        return dataTiles;
    }

    /**
     * Copies the four stacked piece slots, bottom first.
     */
    private Tile generateTileFromDataTile(TileData tileRaw) {
        Tile tile = new Tile(tileRaw.getColumn(), tileRaw.getRow());
        for (int i = 0; i < 4; i++) {
            tile.dataTiles[i] = tileRaw.getPiece(i);
        }
        tile.points = tile.calculatePoints(1);
        return tile;
    }

    private int[] getNeighborCoords(int col, int row, int direction) {
        Point p = math.getNeigthBors(col, row, direction);
        return new int[] { p.x, p.y };
    }

    private Tile findTile(int col, int row, Tile[] dataTiles) {
        for (Tile tile : dataTiles) {
            if (tile == null) {
                continue;
            }
            if (tile.getRow() == row && tile.getCol() == col) {
                return tile;
            }
        }
        return null;
    }

    HashMap<String, Tile> hTiles = new HashMap<String, Tile>(9);

    private HexagonMathUtils math = HexagonMathUtils.instance();

    /**
     * Players are 0 and 1.
     */
    private int cambiar(int jugador) {
        return jugador == 0 ? 1 : 0;
    }

    /**
     * Scores each root move with alfaBeta and keeps the highest value, breaking ties with the
     * heuristic of the resulting state. The depth adapts in steps of 2 from the time each root
     * move took and stays within 3..15.
     */
    private Move miniMax(StatusGame estado, int niveles, int jugador,
            Move[] movimientos, int nMovimientos) {
        double eleccion = Double.NEGATIVE_INFINITY;
        double bestHeuristica = Double.NEGATIVE_INFINITY;
        Move mejorMovimiento = null;
        boolean foundLevel = false;
        int oldOperation = 0; // 0 none, 1 add, -1 sub
        // Obtener todos los movimientos que llegan por parametro
        long minTime = 5000 / Math.max(nMovimientos, 1);
        long maxTime = 10000 / Math.max(nMovimientos, 1); // 10seg /cantidad => Permiso de
        // maximo por movimiento
        for (int i = 0; i < levelTime.length; i++) {
            levelTime[i] = 0;
        }
        for (Move movimiento : movimientos) {
            if (movimiento == null) {
                break;
            }
            long timeIni = System.currentTimeMillis();
            // Aplicar movimiento al estado
            // siguiente changes this same state and returns it, so undoMove must run afterwards to
            // restore it for the next move.
            StatusGame estadoAux = estado.siguiente(movimiento);
            // Evaluar alfaBeta el estado resultante a partir del mismo
            double valorAux = alfaBeta(estadoAux, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
                    niveles, cambiar(jugador), jugador);
            if (valorAux == eleccion) {
                double actualHeuristica = darHeuristica(estadoAux, jugador);
                if (actualHeuristica > bestHeuristica || mejorMovimiento == null) {
                    bestHeuristica = actualHeuristica;
                    mejorMovimiento = movimiento;
                }
            } else {
                if (valorAux > eleccion) {
                    bestHeuristica = darHeuristica(estadoAux, jugador);
                    mejorMovimiento = movimiento;
                    eleccion = valorAux;
                }
            }
            // Deshacer movimiento para devolver estado al solicitado
            estadoAux.undoMove(movimiento);
            long timeFin = System.currentTimeMillis();
            long timePerRound = timeFin - timeIni;
            // The first out-of-budget move picks a direction. Going on in the same direction keeps
            // stepping by 2, and a reversal applies one last step and fixes the level for the rest
            // of the root moves.
            if (!foundLevel) {
                boolean needUp = timePerRound < minTime;
                boolean needDown = timePerRound > maxTime;
                if (oldOperation == 0) {
                    if (needUp) {
                        niveles = niveles + 2;
                        oldOperation = 1;
                    } else {
                        if (needDown) {
                            niveles = niveles - 2;
                            oldOperation = -1;
                        }
                    }
                } else {
                    if (needUp) {
                        if (oldOperation == -1) {
                            niveles = niveles + 2;
                            foundLevel = true;
                        } else if (oldOperation == 1) {
                            oldOperation = 1;
                            niveles = niveles + 2;
                        } else {
                            oldOperation = 0;
                        }
                    } else {
                        if (needDown) {
                            if (oldOperation == -1) {
                                oldOperation = -1;
                                niveles = niveles - 2;
                            } else if (oldOperation == 1) {
                                niveles = niveles - 2;
                                foundLevel = true;
                            } else {
                                oldOperation = 0;
                            }
                        } else {
                            oldOperation = 0;
                        }
                    }
                }
                // Keeps the depth within 3..15.
                if (niveles > 15) {
                    niveles = 15;
                } else if (niveles < 3) {
                    niveles = 3;
                }
            }
        }
        return mejorMovimiento;
    }

    /**
     * Returns the value of estado seen from jugadorMaximiza. Levels alternate players, and at
     * depth 0 or with no moves the heuristic is taken for jugadorMaximiza.
     */
    private double alfaBeta(StatusGame estado, double alfa, double beta, int niveles, int jugador,
            int jugadorMaximiza) {
        double alfaAux = alfa;
        double betaAux = beta;
        // Caso base profundidad = 0
        if (niveles == 0) {
            // Luego seguir descendiendo es inutil, pues se ha alcanzado el max
            // de nivel de profundizacion y se devuelve la heuristica.
            alfaAux = darHeuristica(estado, jugadorMaximiza);
        } else {
            // Obtener movimientos
            Move movimientos[] = estado.movimientos(jugador);

            // Si no hay movimientos no hacer nada
            if (movimientos == null || movimientos[0] == null) {
                // Luego seguir descendiendo es inutil, pues no se pueden aplicar
                // movimientos distintos a para los que ya tenia.
                alfaAux = darHeuristica(estado, jugadorMaximiza);
            } else {
                // Si es el jugador que maximiza
                if (jugador == jugadorMaximiza) {
                    // Para cada movimiento
                    for (int i = 0; i < movimientos.length; i++) {
                        Move movimiento = movimientos[i];
                        if (movimiento == null) {
                            break;
                        }
                        // Aplicar al estado el movimiento
                        StatusGame estadoAux = estado.siguiente(movimiento);
                        // Calcular valor con alfa beta para el estado resultante
                        double valor = alfaBeta(estadoAux, alfaAux, betaAux, niveles - 1,
                                cambiar(jugador), jugadorMaximiza);
                        // Deshacer movimiento para devolver estado al solicitado
                        estadoAux.undoMove(movimiento);
                        // Moves go back to the pool right after their undo, in reverse order of
                        // creation, which the pool's stack-like index needs.
                        factoryMove.releaseMove(movimiento);
                        // Si valor es mayor al alfa obtenido anteriormente sera
                        // el nuevo alfa
                        if (valor > alfaAux) {
                            alfaAux = valor;
                        }
                        // Si alfa es mayor o igual que beta se aplica el corte
                        if (alfaAux >= betaAux) {
                            // Antes se liberan los movimientos que no se van a
                            // utilizar
                            factoryMove.releaseMoves(movimientos, i + 1);
                            break;
                        }
                    }
                } else {
                    // Para cada movimiento
                    for (int i = 0; i < movimientos.length; i++) {
                        Move movimiento = movimientos[i];
                        if (movimiento == null) {
                            break;
                        }
                        // Aplicar al estado el movimiento
                        StatusGame estadoAux = estado.siguiente(movimiento);
                        // Calcular valor con alfa beta para el estado resultante
                        double valor = alfaBeta(estadoAux, alfaAux, betaAux, niveles - 1,
                                cambiar(jugador), jugadorMaximiza);
                        // Deshacer movimiento para devolver estado al solicitado
                        estadoAux.undoMove(movimiento);
                        factoryMove.releaseMove(movimiento);
                        // Si valor es menor al beta obtenido anteriormente sera
                        // el nuevo beta
                        if (valor < betaAux) {
                            betaAux = valor;
                        }
                        // Si alfa es mayor o igual que beta se aplica el corte
                        if (alfaAux >= betaAux) {
                            // Antes se liberan los movimientos que no se van a
                            // utilizar
                            factoryMove.releaseMoves(movimientos, i + 1);
                            alfaAux = betaAux;
                            break;
                        }
                    }
                    // A minimizing node reports its beta as its value.
                    alfaAux = betaAux;
                }
            }
        }
        return alfaAux;
    }

    /**
     * Se puede hacer un calculo aditivo de las fichas
     * 
     * @param estado
     * @param jugador
     * @return
     */
    private int darHeuristica(StatusGame estado, int jugador) {
        return estado.getHeuristica(jugador);
    }

    class StatusGame {
        Tile[] dataTiles;
        int[][] playerPieces;
        int player;

        private StatusGame(Tile[] dataTiles, int[][] playerPieces) {
            this.dataTiles = dataTiles;
            this.playerPieces = playerPieces;
        }

        /**
         * Se puede hacer un calculo aditivo de las fichas
         * 
         * @param jugador
         * @return
         */
        private int getHeuristica(int jugador) {
            // Adds up the stored points of each tile. getPoints gives them unchanged for player 1
            // and negated for player 0.
            int puntos = 0;
            for (Tile tile : dataTiles) {
                if (tile == null) {
                    break;
                }
                puntos = puntos + tile.getPoints(jugador);
            }
            return puntos;
        }

        private StatusGame siguiente(Move m) {
            int tileType = m.getTileType();
            Tile removeTile = m.getRemoveTile(dataTiles);
            Tile addTile = m.getAddTile(dataTiles);
            // Se aplican el movimiento sobre los
            // datos del mismo.
            boolean hasRemoveTile = (removeTile != null);
            if (hasRemoveTile) {
                removeTile.removeTile(tileType);
            }
            addTile.addTile(tileType);
            if (!hasRemoveTile) {
                // A move with no source tile places a piece from the hand, which uses up one piece
                // of kind |tileType|-1.
                int absTileType = Math.abs(m.tileType) - 1;
                playerPieces[m.player][absTileType]--;
            }
            return this;
        }

        private StatusGame undoMove(Move m) {
            int tileType = m.getTileType();
            Tile removeTile = m.getRemoveTile(dataTiles);
            Tile addTile = m.getAddTile(dataTiles);
            boolean hasRemoveTile = (removeTile != null);
            if (hasRemoveTile) {
                removeTile.addTile(tileType);
            }
            addTile.removeTile(tileType);
            if (!hasRemoveTile) {
                // Gives back the hand piece taken by siguiente.
                int absTileType = Math.abs(tileType) - 1;
                playerPieces[m.player][absTileType]++;
            }
            return this;
        }

        private Move[] movimientos(int player) {
            // Devuelve un array de todos los movimientos posibles para el
            // jugador con los recursos que le queden: colocar una pieza
            // propia en una casilla vacia o mover la pieza de una casilla
            // no bloqueada a una vecina permitida.
            Move array[] = new Move[20 * 3];
            int indexMove = 0;
            for (Tile tile : dataTiles) {
                if (tile == null) {
                    continue;
                } else if (tile.isEmpty()) {
                    for (int i = 0; i < 3; i++) {
                        if (playerPieces[player][i] > 0) {
                            int tileType = i + 1;
                            // Player 1's pieces are stored as negative numbers, so kinds 1..3
                            // become -1..-3.
                            if (player == 1) {
                                tileType = tileType * -1;
                            }
                            Move m = factoryMove.getMove(player, tileType, tile);
                            array[indexMove++] = m;
                        }
                    }
                } else {
                    if (tile.isBlocked()) {
                        continue;
                    }
                    int tileType = tile.getTileTypeForPlay();
                    if ((tileType > 0 && player == 0) || (tileType < 0 && player == 1)) {
                        Tile[] neighbors = tile.getNeighbors();
                        for (Tile neighbor : neighbors) {
                            if (neighbor == null) {
                                break;
                            }
                            if (tile.isPermitted(neighbor)) {
                                Move m = factoryMove.getMove(player, tileType, neighbor, tile);
                                array[indexMove++] = m;
                            }
                        }
                    }
                }
            }
            return array;
        }
    }

    /**
     * Board cell holding a stack of up to 4 pieces, with index 0 at the bottom. A nonzero second
     * slot means the bottom piece is covered and cannot move.
     */
    class Tile {
        private final int col;
        private final int row;
        private final int[] dataTiles = new int[4];
        private final Tile[] dataNeighbor = new Tile[6];
        private int points = 0;

        private Tile(int col, int row) {
            this.col = col;
            this.row = row;
        }

        private Tile[] getNeighbors() {
            return dataNeighbor;
        }

        private int getLasTileType() {
            int index = getLastIndex();
            if (index < 0) {
                return 0;
            }
            return dataTiles[index];
        }

        private int getTileTypeForPlay() {
            // Si esta bloqueado, no puede ser usado
            if (dataTiles[1] != 0) {
                return 0;
            }
            return dataTiles[0];
        }

        private int getCol() {
            return col;
        }

        private int getRow() {
            return row;
        }

        private void addNeighborTile(Tile tile) {
            for (Tile vecina : dataNeighbor) {
                if (vecina != null && vecina.equals(tile)) {
                    return;
                }
            }
            for (int i = 0; i < dataNeighbor.length; i++) {
                if (dataNeighbor[i] == null) {
                    dataNeighbor[i] = tile;
                    break;
                }
            }
            tile.addNeighborTile(this);
        }

        public int getPoints(int player) {
            // points holds the value for player 1, and player 0 sees it negated.
            return player > 0 ? points : points * -1;
        }

        /**
         * 
         * @param player
         * @return
         */
        private int calculatePoints(int player) {
            int puntos = 0;
            // Si la casilla esta vacia no puntua
            if (dataTiles[0] == 0) {
                return puntos;
            }
            int sumFirst2Tile = Math.abs(dataTiles[0]) + Math.abs(dataTiles[1]);
            // Two pieces whose sizes add up to 4 (a 3 with a 1 on top, kept in that order by
            // addTile) score ±5 depending on whose 1 it is; a piece above them counts instead.
            if (sumFirst2Tile == 4 && dataTiles[2] == 0) {
                if (player == 0) {// red
                    puntos = (dataTiles[0] == 1 || dataTiles[1] == 1) ? 5 : -5;
                } else// blue
                {
                    puntos = (dataTiles[0] == -1 || dataTiles[1] == -1) ? 5 : -5;
                }
                return puntos;
            }
            // Se toma la ultima ficha colocada a partir de la segunda
            int topPiece = dataTiles[3];
            if (topPiece == 0) {
                topPiece = dataTiles[2];
                if (topPiece == 0) {
                    topPiece = dataTiles[1]; // Si el segundo esta vacio significa
                    // que solo hay una y es la 1ª. No se evalua
                }
            }
            if (topPiece == 0) {
                return puntos;
            }
            if (player == 0) {
                if (topPiece == 2) {
                    puntos = 10;
                } else if (topPiece == 3) {
                    puntos = 30;
                } else if (topPiece == -2) {
                    puntos = -10;
                } else if (topPiece == -3) {
                    puntos = -30;
                }
            } else {
                if (topPiece == -2) {
                    puntos = 10;
                } else if (topPiece == -3) {
                    puntos = 20;
                } else if (topPiece == 2) {
                    puntos = -10;
                } else if (topPiece == 3) {
                    puntos = -20;
                }
            }
            return puntos;
        }

        /**
         * Pushes the piece into the first empty slot. A 1 placed over a 3 is swapped so the 3
         * stays at index 0, which calculatePoints and isPermitted rely on.
         */
        private void addTile(int tile) {
            int free = getLastIndex() + 1;
            if (free < 0) {
                free = 0;
            }
            dataTiles[free] = tile;
            // Ahora se debe recalcular la puntuacion en funcion de las nuevas
            // fichas
            if (Math.abs(dataTiles[0]) == 1 && Math.abs(dataTiles[1]) == 3) {
                int aux = dataTiles[0];
                dataTiles[0] = dataTiles[1];
                dataTiles[1] = aux;
            }
            // Si es la ultima o ya hay ficha puede ser calculado
            if (free > 0) {
                points = calculatePoints(1);
            }
        }

        /**
         * Clears every slot equal to tile, then closes the gaps before points are recalculated.
         */
        private void removeTile(int tile) {
            for (int i = 0; i < dataTiles.length; i++) {
                if (dataTiles[i] == tile) {
                    dataTiles[i] = 0;
                }
            }
            sort();
            int free = getLastIndex() + 1;
            if (free > 0) {
                points = calculatePoints(1);
            }
        }

        private boolean isEmpty() {
            return (dataTiles[0] == 0);
        }

        private boolean isBlocked() {
            return (dataTiles[1] != 0);
        }

        /**
         * Index of the top piece, or -1 when the cell is empty.
         */
        private int getLastIndex() {
            for (int i = 0; i < dataTiles.length; i++) {
                if (dataTiles[i] == 0) {
                    return i - 1;
                }
            }
            return -1;
        }

        private void sort() {
            for (int i = 0; i < dataTiles.length - 1; i++) {
                if (dataTiles[i] == 0 && dataTiles[i + 1] != 0) {
                    dataTiles[i] = dataTiles[i + 1];
                    dataTiles[i + 1] = 0;
                }
            }
        }

        /**
         * Indica si la pieza de esta casilla puede moverse sobre la casilla indicada
         * 
         * @param target
         * @return
         */
        public boolean isPermitted(Tile target) {
            // Comprobar siempre las basicas: coloca casilla positiva sobre
            // negativa y contrario, no autobloqueado, las siguientes
            // depende de la ultima ficha en target
            if (dataTiles[0] == 0 || dataTiles[1] != 0) {
                return false;
            }
            int pieceSource = dataTiles[0];
            int pieceTarget = target.getLasTileType();
            // Source and target must have opposite signs, which also rejects an empty target
            // because its type is 0.
            if (pieceSource * pieceTarget >= 0) // Diferente signos
            {
                return false;
            }
            int inc = Math.abs(pieceSource) - Math.abs(pieceTarget);
            // A piece may go onto a piece exactly one size smaller, or a size-1 piece onto a lone
            // size-3 piece.
            if (inc == 1 || (inc == -2 && target.getLastIndex() == 0)) {
                return true;
            }
            return false;
        }

    }

    public class Move {
        private int player;
        private Tile addTile;
        private Tile removeTile;
        private boolean isRemove;
        private int tileType;

        public void init(int player, int tileType, Tile addTile) {
            this.player = player;
            this.tileType = tileType;
            this.addTile = addTile;
            removeTile = null;
            isRemove = false;
        }
        
        public int[] getRemoveTile(){
            return isRemove?new int [] {removeTile.col,removeTile.row}:null ;
        }
        
        public int[] getAddTile(){
            return new int [] {addTile.col,addTile.row};
        }

        public void init(int player, int tileType, Tile addTile, Tile removeTile) {
            init(player, tileType, addTile);
            this.removeTile = removeTile;
            isRemove = true;
        }

        private Tile getAddTile(Tile[] dataTiles) {
            return addTile;
        }

        private Tile getRemoveTile(Tile[] dataTiles) {
            return removeTile;
        }

        public int getTileType() {
            return tileType;
        }
    }

    /**
     * Pool de movimientos reutilizables para evitar crear objetos durante la busqueda
     */
    private class FactoryMove {
        int max = 0;
        Move array[] = new Move[999];
        Move arrayLock[] = new Move[array.length];
        int index = 0;

        public FactoryMove() {
            index = 0;
        }

        private Move get() {
            Move m = array[index];
            array[index] = null;
            arrayLock[index] = m;
            index++;
            if(max < index){
                max = index;
            }
            if(m == null){
                m = new Move();
            }
            return m;
        }

        public void init() {
            for (int i = 0; i < index; i++) {
                array[index] = arrayLock[index];
                arrayLock[index] = null;
            }
            index = 0;
        }

        public Move getMove(int player, int tileType, Tile addTile, Tile removeTile) {
            Move m = get();
            m.init(player, tileType, addTile, removeTile);
            return m;
        }

        public Move getMove(int player, int tileType, Tile addTile) {
            Move m = get();
            m.init(player, tileType, addTile);
            return m;
        }

        public void releaseMove(Move m) {
            index--;
            array[index] = m;
            arrayLock[index] = null;
        }

        public void releaseMoves(Move[] movimientos, int index) {
            if(index < movimientos.length){
                for(int i = index;i<movimientos.length;i++){
                    Move m = movimientos[i];
                    if(m == null){
                        break;
                    }
                    releaseMove(m);
                }
            }
        }
    }
}

/*
 * Paints an animated network backdrop: 200 nodes drift and bounce inside the panel, and pairs
 * closer than 220 px are joined by lines that fade with distance. A Swing Timer ticks about every
 * 33 ms, moving every node in updateNodes and then requesting a repaint. paintComponent draws, in
 * order, a vertical gradient, a faint 40 px grid, the links and the pulsing nodes. The node array
 * is shared between the timer and painting without locks; this works because Swing Timer callbacks
 * and painting both run on the event dispatch thread. Any resize to a non-zero size scatters all
 * nodes afresh.
 */
package com.selnolin.gui.login;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Panel avec fond réseau animé (dégradé + nœuds + liens luminescents).
 */
public class NetworkBackgroundPanel extends JPanel {

    /**
     * The link pass checks every unordered pair, so 200 nodes means 200·199/2 = 19,900 distance
     * tests per frame.
     */
    private static final int NODE_COUNT    = 200;
    private static final double MAX_SPEED  = 0.3;  // vitesse max par axe (px/frame)
    private static final double LINK_DISTANCE = 220; // distance max pour relier deux nœuds

    /**
     * Mutable per-node state, updated in place each tick rather than reallocated.
     */
    private static class Node {
        double x;
        double y;
        double vx;
        double vy;
        double phase; // pour faire pulser la luminosité
    }

    /**
     * The length is fixed at NODE_COUNT; initNodes replaces the entries but never resizes the
     * array.
     */
    private final Node[] nodes;
    private final Random random = new Random();

    public NetworkBackgroundPanel(LayoutManager layout) {
        super(layout);
        setOpaque(true);

        nodes = new Node[NODE_COUNT];
        // This must run before the timer starts, because updateNodes and paintComponent
        // dereference every array entry.
        initNodes(1280, 720); // taille de départ, corrigée au premier redimensionnement

        // Timer d'animation (~30 FPS)
        Timer timer = new Timer(33, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateNodes();
                repaint();
            }
        });
        // The timer is never stopped here, so it keeps ticking for the panel's lifetime.
        timer.start();

        // Réinitialiser les nœuds quand la taille change
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                int w = getWidth();
                int h = getHeight();
                // Zero-sized layouts, such as before the first layout, are ignored; otherwise
                // every node would be placed at the origin.
                if (w > 0 && h > 0) {
                    initNodes(w, h);
                }
            }
        });
    }

    private Node createRandomNode(int w, int h) {
        Node n = new Node();
        // nextDouble returns a value in [0,1), so each coordinate falls in [0,w) or [0,h).
        n.x = random.nextDouble() * w;
        n.y = random.nextDouble() * h;
        // légères directions, vitesse modérée
        n.vx = (random.nextDouble() * 2.0 - 1.0) * MAX_SPEED;
        // Each axis speed lies in [-0.3, 0.3); for example, nextDouble 0.75 gives (1.5 − 1)·0.3 =
        // 0.15 px per tick.
        n.vy = (random.nextDouble() * 2.0 - 1.0) * MAX_SPEED;
        // A random starting phase in [0, 2π) keeps the nodes from pulsing in unison.
        n.phase = random.nextDouble() * Math.PI * 2;
        return n;
    }

    private void updateNodes() {
        int w = getWidth();
        int h = getHeight();
        // Skips movement until the panel has a real size, leaving node positions unchanged.
        if (w <= 0 || h <= 0) {
            return;
        }

        for (Node n : nodes) {
            // At 0.3 px per 33 ms tick, a node moves at most about 9 px per second on each axis.
            n.x += n.vx;
            n.y += n.vy;

            // rebond sur les bords
            if (n.x < 0) {
                // Clamp, then reflect: a node at x = 0.1 with vx = −0.3 reaches −0.2, is set to 0
                // and then moves at +0.3.
                n.x = 0;
                n.vx = -n.vx;
            }
            if (n.y < 0) {
                n.y = 0;
                n.vy = -n.vy;
            }
            // The bounds are inclusive, so x may equal w, where the node is drawn half outside the
            // panel.
            if (n.x > w) {
                n.x = w;
                n.vx = -n.vx;
            }
            if (n.y > h) {
                n.y = h;
                n.vy = -n.vy;
            }

            // animation de lueur
            n.phase += 0.03;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = getWidth();
        int h = getHeight();

        // Drawing on a copy keeps the antialiasing hint and paint from leaking into the caller's
        // Graphics; the copy is released at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // 1) Fond dégradé gris foncé
        Paint gradient = new GradientPaint(
                0, 0, new Color(25, 25, 25),
                0, getHeight(), new Color(0, 0, 0));
        g2.setPaint(gradient);
        g2.fillRect(0, 0, w, h);

        // 2) Voile très léger + grille réseau discrète
        g2.setColor(new Color(0, 60, 100, 40));
        // With 40 px spacing, a 1280 px width gets 32 vertical lines, drawn at alpha 40/255.
        int gridSize = 40;
        for (int x = 0; x < w; x += gridSize) {
            g2.drawLine(x, 0, x, h);
        }
        for (int y = 0; y < h; y += gridSize) {
            g2.drawLine(0, y, w, y);
        }

        // 3) Liens lumineux entre nœuds proches
        for (int i = 0; i < nodes.length; i++) {
            Node a = nodes[i];

            // Starting at i + 1 visits each pair once and never pairs a node with itself.
            for (int j = i + 1; j < nodes.length; j++) {
                Node b = nodes[j];

                double dx = a.x - b.x;
                double dy = a.y - b.y;
                double dist2 = dx * dx + dy * dy;

                // Comparing squared distances against 220² = 48,400 avoids a square root for pairs
                // that are too far apart to link.
                if (dist2 < LINK_DISTANCE * LINK_DISTANCE) {
                    double dist = Math.sqrt(dist2);
                    // Opacity falls linearly with distance: at 110 px alpha is 0.5, drawn as
                    // 0.5·0.4 = 0.2.
                    float alpha = (float) (1.0 - (dist / LINK_DISTANCE));
                    // Clamping keeps alpha within [0,1], since Color's float constructor throws
                    // IllegalArgumentException outside that range.
                    alpha = Math.max(0f, Math.min(alpha, 1f));

                    g2.setColor(new Color(0f, 0.7f, 1f, alpha * 0.4f));
                    g2.drawLine((int) a.x, (int) a.y, (int) b.x, (int) b.y);
                }
            }
        }

        // 4) Nœuds lumineux (glow)
        for (Node n : nodes) {
            // pulse swings between 0.4 and 1.0; phase grows by 0.03 per tick, so one cycle takes
            // about 209 ticks, roughly 6.9 s.
            double pulse = 0.7 + 0.3 * Math.sin(n.phase);

            int radius = 3;
            int x = (int) n.x;
            int y = (int) n.y;

            // halo extérieur
            g2.setColor(new Color(0f, 0.8f, 1f, (float) (0.25 * pulse)));
            // The halo has radius 6, giving a 12 px circle centered on the node with alpha
            // 0.1–0.25; the core then covers a 6 px circle.
            g2.fillOval(x - radius - 3, y - radius - 3,
                        (radius + 3) * 2, (radius + 3) * 2);

            // cœur lumineux
            g2.setColor(new Color(0.7f, 0.9f, 1f, (float) pulse));
            g2.fillOval(x - radius, y - radius,
                        radius * 2, radius * 2);
        }

        g2.dispose();
    }

    /**
     * Overwrites every node with a fresh random one, discarding all previous positions and
     * velocities.
     */
    private void initNodes(int w, int h) {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = createRandomNode(w, h);
        }
    }

    /**
     * Standalone demo: the 1280x720 frame matches the starting node area used by the constructor.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame f = new JFrame("Network Background Demo");
                f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                f.setSize(1280, 720);
                f.setLocationRelativeTo(null);
                NetworkBackgroundPanel bg = new NetworkBackgroundPanel(new BorderLayout(0, 0));
                f.setContentPane(bg);
                f.setVisible(true);
            }
        });
    }

}
